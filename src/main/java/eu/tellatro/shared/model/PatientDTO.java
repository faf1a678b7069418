package eu.tellatro.shared.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * The patient of a case: name, photo, age, optional date of birth, gender and chief complaints.
 */
public class PatientDTO extends DTO {
    protected String firstName;
    protected String lastName;
    protected String photoUri;
    /**
     * In years; fractions are allowed.
     */
    protected double age;
    protected Date dateOfBirth;
    protected Gender gender;
    protected ArrayList<CardDTO> chiefComplaints;
    protected String cachedPatientID;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public double getAge() {
        return age;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * The gender as written in the gender column of the diagnostic tests database, or null when
     * unknown.
     */
    public String getGenderString() {
        return gender != null ? gender.getGenderString() : null;
    }

    public ArrayList<CardDTO> getChiefComplaints() {
        return chiefComplaints;
    }

    public String getCachedPatientID() {
        return cachedPatientID;
    }

    /**
     * Gson yields null for a code it does not know.
     */
    public enum Gender {
        @SerializedName("0")
        MALE("Male"),
        @SerializedName("1")
        FEMALE("Female"),
        ;

        protected String genderString;

        private Gender(String genderString) {
            this.genderString = genderString;
        }

        public String getGenderString() {
            return genderString;
        }
    }
}
