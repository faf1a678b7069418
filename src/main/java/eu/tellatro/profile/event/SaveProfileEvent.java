/*
 * An event with no data, signalling that the profile should be saved.
 */
package eu.tellatro.profile.event;

public class SaveProfileEvent {

    public SaveProfileEvent() {
    }
}
