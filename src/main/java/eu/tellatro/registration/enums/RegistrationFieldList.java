/*
 * Groups RegistrationField constants into ordered sets: one per user role, plus one each for the
 * sign-up and log-in screens. A screen walks getFields in list order, and the authentication
 * fragment adds its input views in exactly that order.
 */
package eu.tellatro.registration.enums;

import java.util.Arrays;
import java.util.List;

public enum RegistrationFieldList
{
    /**
     * COUNTRY_OF_RESIDENCE comes first in every role list, but is absent from SIGN_UP and LOG_IN.
     */
    MEDICAL_STUDENT(Arrays.asList(
            RegistrationField.COUNTRY_OF_RESIDENCE,
            RegistrationField.UNIVERSITY,
            RegistrationField.NAME_OF_DEGREE_PROGRAM,
            RegistrationField.YEAR_AND_MONTH_OF_EXPECTED_GRADUATION)),
    PHYSICIAN(Arrays.asList(
            RegistrationField.COUNTRY_OF_RESIDENCE,
            RegistrationField.SPECIALIZATION,
            RegistrationField.UNIVERSITY,
            RegistrationField.YEAR_OF_GRADUATION,
            RegistrationField.HEALTH_CARE_INSTITUTION_OPTIONAL)),
    OTHER_MEDICAL_PROFESSIONAL(Arrays.asList(
            RegistrationField.COUNTRY_OF_RESIDENCE,
            RegistrationField.DEGREE,
            RegistrationField.UNIVERSITY,
            RegistrationField.YEAR_OF_GRADUATION,
            RegistrationField.HEALTH_CARE_INSTITUTION_OPTIONAL)),
    NONE_OF_THE_ABOVE(Arrays.asList(
            RegistrationField.COUNTRY_OF_RESIDENCE,
            RegistrationField.PROFESSION,
            RegistrationField.WHY_ARE_YOU_INTERESTED_IN_TELLATRO)),
    SIGN_UP(Arrays.asList(
            RegistrationField.FIRST_NAME,
            RegistrationField.LAST_NAME)),
    /**
     * LOG_IN holds only EMAIL and PASSWORD, the two fields the authentication fragment has cases
     * for.
     */
    LOG_IN(Arrays.asList(
            RegistrationField.EMAIL,
            RegistrationField.PASSWORD));

    /**
     * Arrays.asList gives a fixed-size list, so add or remove through getFields throws
     * UnsupportedOperationException, while set still works.
     */
    protected List<RegistrationField> fields;

    RegistrationFieldList(List<RegistrationField> fields)
    {
        this.fields = fields;
    }

    public List<RegistrationField> getFields() {
        return fields;
    }
}
