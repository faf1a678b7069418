/*
 * Carries the shown patient and the server's practice feed from the patient screen to a listener
 * on the event bus.
 */
package eu.tellatro.onboarding.event;

import eu.tellatro.shared.model.FeedDTO;
import eu.tellatro.shared.model.PatientDTO;

public class StartPracticeEvent {
    private PatientDTO patient;

    public PatientDTO getPatient() {
        return patient;
    }

    private FeedDTO feed;

    public FeedDTO getFeed() {
        return feed;
    }

    /**
     * Both references are stored as passed, and either may be null because the feed is the raw
     * response body.
     */
    public StartPracticeEvent(PatientDTO patient, FeedDTO feed) {
        this.patient = patient;
        this.feed = feed;
    }
}
