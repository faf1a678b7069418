/*
 * Empty marker event whose type alone is the whole message.
 */
package eu.tellatro.main.event;

public class PopUpSubscriptionEvent {

}
