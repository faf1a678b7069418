/*
 * Carries no data; subscribers react only to its being posted.
 */
package eu.tellatro.examination.event;

public class OrderSheetFragmentStartedEvent {
    public OrderSheetFragmentStartedEvent()
    {}
}
