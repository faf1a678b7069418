package eu.tellatro.onboarding.event;

/**
 * Event to show cancel button for multiple select
 */
public class ShowMultipleSelectCancelEvent {
    /**
     * Carries no data; the event type alone is the signal.
     */
    public ShowMultipleSelectCancelEvent() {
    }
}
