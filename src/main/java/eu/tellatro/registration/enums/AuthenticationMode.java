/*
 * Screen modes that decide how authentication is laid out.
 */
package eu.tellatro.registration.enums;

public enum AuthenticationMode {
    SIGN_UP,
    LOG_IN,
    ADD_EMAIL_ADDRESS,
    RE_AUTHENTICATE,
    RE_AUTHENTICATE_DUE_PASSWORD_CHANGE,
}
