package eu.tellatro.popup.event;

/**
 * Marker event with no payload; the user confirmed passing the patient.
 */
public class PassEvent {
}
