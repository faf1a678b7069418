/*
 * A setter-only holder for onboarding answers. Every field starts as null and stays null until its
 * setter runs.
 */
package eu.tellatro.new_login.model;

import eu.tellatro.shared.model.DTO;
import eu.tellatro.shared.model.UserDTO;

/**
 * Personalization answers collected over the onboarding screens and sent in one request. role and
 * level are the codes "0" to "3" of the chosen button.
 */
public class PersonalizationInfoDTO extends DTO {

    /**
     * The role code string and the userRole enum are set separately, and nothing here keeps the
     * two consistent.
     */
    protected String role;
    protected UserDTO.UserRole userRole;
    /**
     * A code string like role, not a number, so "2" is stored as text.
     */
    protected String level;
    protected String title;
    protected String firstName;
    protected String lastName;
    /**
     * Free text, stored as given, with no check for empty or null.
     */
    protected String countryOfResidence;
    protected String university;

    public PersonalizationInfoDTO() {
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUserRole(UserDTO.UserRole userRole) {
        this.userRole = userRole;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCountryOfResidence(String countryOfResidence) {
        this.countryOfResidence = countryOfResidence;
    }

    public void setUniversity(String university) {
        this.university = university;
    }
}
