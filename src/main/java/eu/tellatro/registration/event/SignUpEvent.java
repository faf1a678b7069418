/*
 * Data-free event, created by AuthenticationFragment once sign-up input passes its checks.
 */
package eu.tellatro.registration.event;

public class SignUpEvent
{
    public SignUpEvent()
    {

    }
}
