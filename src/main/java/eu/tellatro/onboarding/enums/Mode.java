/*
 * Tells MeetYourPatientFragment which way to launch practice.
 */
package eu.tellatro.onboarding.enums;

/**
 * @see eu.tellatro.onboarding.fragment.MeetYourPatientFragment
 */
public enum Mode {
    ON_BOARDING,
    PRACTICE,
}
