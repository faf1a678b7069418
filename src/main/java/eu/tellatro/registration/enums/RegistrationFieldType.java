/*
 * Kinds of input widget that a RegistrationField can map to.
 */
package eu.tellatro.registration.enums;

public enum RegistrationFieldType
{
    EDIT,
    EDIT_WITH_TITLE,
    COMPLEX,
    TIME_PICKER,
    EMAIL,
    PASSWORD
}
