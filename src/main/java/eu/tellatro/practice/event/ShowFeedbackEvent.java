package eu.tellatro.practice.event;

/**
 * Marker event with no payload; asks the practice screen to show the feedback.
 */
public class ShowFeedbackEvent {
}
