package eu.tellatro.practice.event;

/**
 * Carries the patient rating given on the feedback screen; 0 means no rating.
 */
public class FinishPracticeEvent {

    private int ratingPoints;

    public FinishPracticeEvent(int ratingPoints) {
        this.ratingPoints = ratingPoints;
    }

    public int getRatingPoints() {
        return ratingPoints;
    }
}
