/*
 * Carries the user's profile between the app and the server as a Gson-mapped object. Most fields
 * have a plain getter and setter. The role is fixed by the constructor and has no setter. The
 * linked providers can only be read and the photo URI can only be written. The two enums turn the
 * server's numeric string codes into constants through @SerializedName.
 */
package eu.tellatro.shared.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's profile. The JSON key of the country of residence is counryOfResidance, spelt as the
 * accessors are.
 */
public class UserDTO extends DTO {
    /**
     * No setter exists, so after construction only deserialization, which Gson does by setting
     * fields directly, can change the role.
     */
    protected UserRole userRole;
    protected String firstName;
    protected String lastName;
    protected String title;
    protected String counryOfResidance;
    protected String university;
    protected String specialization;
    protected String institution;
    protected String profession;
    protected String reasonOfInterest;
    protected String nameOfDegree;
    /**
     * Written as yyyy-MM-dd'T'HH:mm:ss by the server.
     */
    protected String expectedGradDate;
    /**
     * A primitive, so it reads 0 when the server sends no value, where the string fields read
     * null.
     */
    protected int gradYear;
    /**
     * Has a setter but no getter in this class.
     */
    protected String photoUri;
    /**
     * Has no setter, so it is only filled from the server's JSON. It stays null when that JSON
     * carries no list.
     */
    protected List<LinkedProvidersDTO> linkedProviders;
    protected MeasurementSystem measurementSystem;

    /**
     * This is the only constructor. It leaves every field except the role at its default: null, or
     * 0 for gradYear.
     */
    public UserDTO(UserRole userRole) {
        this.userRole = userRole;
    }

    public UserRole getUserRole() {
        return userRole;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCounryOfResidance() {
        return counryOfResidance;
    }

    public void setCounryOfResidance(String counryOfResidance) {
        this.counryOfResidance = counryOfResidance;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getReasonOfInterest() {
        return reasonOfInterest;
    }

    public void setReasonOfInterest(String reasonOfInterest) {
        this.reasonOfInterest = reasonOfInterest;
    }

    public String getNameOfDegree() {
        return nameOfDegree;
    }

    public void setNameOfDegree(String nameOfDegree) {
        this.nameOfDegree = nameOfDegree;
    }

    /**
     * Returned as the raw server string with no parsing here, so a caller that needs a date must
     * parse it with the pattern noted on the field.
     */
    public String getExpectedGradDate() {
        return expectedGradDate;
    }

    public void setExpectedGradDate(String expectedGradDate) {
        this.expectedGradDate = expectedGradDate;
    }

    public int getGradYear() {
        return gradYear;
    }

    public void setGradYear(int gradYear) {
        this.gradYear = gradYear;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public List<LinkedProvidersDTO> getLinkedProviders() {
        return linkedProviders;
    }

    public MeasurementSystem getMeasurementSystem() {
        return measurementSystem;
    }

    public void setMeasurementSystem(MeasurementSystem measurementSystem) {
        this.measurementSystem = measurementSystem;
    }

    /**
     * The codes follow the role buttons of the onboarding, "0" to "3". Gson yields null for a
     * code it does not know.
     */
    public enum UserRole {
        @SerializedName("0")
        STUDENT,
        /**
         * A user who picks Doctor during personalisation reads back as this constant.
         */
        @SerializedName("1")
        DOCTOR,
        @SerializedName("2")
        OTHER_MEDICAL,
        @SerializedName("3")
        NONE_OF_ABOVE,
    }

    /**
     * The ordinal is sent to the server and used as the spinner index, so the declaration order
     * must stay as it is; the codes equal the ordinals.
     */
    public enum MeasurementSystem {
        /**
         * The metric choice; a mmol/L pick during personalisation reads back as this constant.
         */
        @SerializedName("0")
        METRIC_ENUM,
        @SerializedName("1")
        US_CUSTOMARY_ENUM,
        @SerializedName("2")
        US_CUSTOMARY_WITH_METRIC_BASIC_UNITS_ENUM,
    }
}
