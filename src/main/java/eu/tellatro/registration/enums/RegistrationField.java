/*
 * Each registration input is given a RegistrationFieldType when its constant is built, and getType
 * hands that type back so a caller can pick a matching input view. The type is fixed per constant.
 * Several fields share one type: for example, PASSWORD and PASSWORD_AGAIN are both PASSWORD, and
 * four fields are COMPLEX.
 */
package eu.tellatro.registration.enums;

public enum RegistrationField
{
    /**
     * FIRST_NAME is the only constant using EDIT_WITH_TITLE.
     */
    FIRST_NAME(RegistrationFieldType.EDIT_WITH_TITLE),
    LAST_NAME(RegistrationFieldType.EDIT),
    EMAIL(RegistrationFieldType.EMAIL),
    PASSWORD(RegistrationFieldType.PASSWORD),
    PASSWORD_AGAIN(RegistrationFieldType.PASSWORD),
    COUNTRY_OF_RESIDENCE(RegistrationFieldType.COMPLEX),
    DEGREE(RegistrationFieldType.EDIT),
    UNIVERSITY(RegistrationFieldType.COMPLEX),
    YEAR_OF_GRADUATION(RegistrationFieldType.TIME_PICKER),
    HEALTH_CARE_INSTITUTION_OPTIONAL(RegistrationFieldType.EDIT),
    SPECIALIZATION(RegistrationFieldType.COMPLEX),
    NAME_OF_DEGREE_PROGRAM(RegistrationFieldType.EDIT),
    PROFESSION(RegistrationFieldType.EDIT),
    WHY_ARE_YOU_INTERESTED_IN_TELLATRO(RegistrationFieldType.EDIT),
    YEAR_AND_MONTH_OF_EXPECTED_GRADUATION(RegistrationFieldType.TIME_PICKER),
    UNITS(RegistrationFieldType.COMPLEX);

    protected RegistrationFieldType type;

    RegistrationField(RegistrationFieldType type)
    {
        this.type = type;
    }

    public RegistrationFieldType getType() {
        return type;
    }
}
