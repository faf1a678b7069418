/*
 * Distinguishes two button roles: choosing a role category, or saving.
 */
package eu.tellatro.registration.enums;

public enum ButtonMode {
    ROLE_CATEGORY_BUTTON,
    SAVE_BUTTON
}
