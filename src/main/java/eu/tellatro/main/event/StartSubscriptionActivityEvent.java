/*
 * Marker event with no fields; receivers act on its type alone.
 */
package eu.tellatro.main.event;

public class StartSubscriptionActivityEvent {

}
