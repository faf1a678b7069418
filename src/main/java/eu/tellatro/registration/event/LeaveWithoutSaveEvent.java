/*
 * Data-free event; only its class identifies what happened.
 */
package eu.tellatro.registration.event;

public class LeaveWithoutSaveEvent
{
    public LeaveWithoutSaveEvent()
    {

    }
}
