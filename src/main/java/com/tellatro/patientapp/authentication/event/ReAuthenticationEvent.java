package com.tellatro.patientapp.authentication.event;

/**
 * Asks for the signed-in user to be re-authenticated with the given provider.
 */
public class ReAuthenticationEvent {

    private AuthenticationProvider provider;

    public ReAuthenticationEvent(AuthenticationProvider provider) {
        this.provider = provider;
    }

    public AuthenticationProvider getProvider() {
        return provider;
    }

    public enum AuthenticationProvider {
        EMAIL,
    }
}
