/*
 * Holds the choices a user makes while registering or editing a profile: country, institution,
 * specialization, names, title, provider links and an edited flag, along with the current user
 * record. Screens set fields one at a time through setters. setCountry also drops the institution,
 * and reset clears most fields for a fresh pass. The expected graduation helpers read the date
 * from the current user, turn it into a picker title, then split that title back into month and
 * year numbers.
 */
package eu.tellatro.registration.controller;

import android.content.Context;
import android.util.Log;

import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.Institution;
import eu.tellatro.shared.model.LinkedProvidersDTO;
import eu.tellatro.shared.model.UserDTO;
import eu.tellatro.shared.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RoleManager {
    private Country country;
    private Institution institution;
    private Country specialization;
    private UserDTO currentUser;
    private String countryOfUniversity;
    private boolean linkWithFacebook;
    private boolean linkWithGoogle;
    private boolean isEdited;
    private String firstName;
    private String lastName;
    private String title;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
        // Changing country discards the chosen institution, so it must be picked again after the
        // country.
        institution = null;
    }

    public Institution getInstitution() {
        return institution;
    }

    public void setInstitution(Institution institution) {
        this.institution = institution;
    }

    public void reset() {
        title = null;
        firstName = null;
        lastName= null;
        country = null;
        institution = null;
        currentUser = null;
        isEdited = false;
        linkWithGoogle = false;
        linkWithFacebook = false;

    }

    public Country getSpecialization() {
        return specialization;
    }

    public void setSpecialization(Country specialization) {
        this.specialization = specialization;
    }

    public UserDTO getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserDTO currentUser) {
        this.currentUser = currentUser;
    }

    public String getCountryOfUniversity() {
        return countryOfUniversity;
    }

    public void setCountryOfUniversity(String countryOfUniversity) {
        this.countryOfUniversity = countryOfUniversity;
    }

    public boolean isLinkWithFacebook() {
        return linkWithFacebook;
    }

    public void setLinkWithFacebook(boolean linkWithFacebook) {
        this.linkWithFacebook = linkWithFacebook;
    }

    public boolean isLinkWithGoogle() {
        return linkWithGoogle;
    }

    public void setLinkWithGoogle(boolean linkWithGoogle) {
        this.linkWithGoogle = linkWithGoogle;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    public String getFormattedExpectedGradDate(Context c) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Parses a timestamp in the form yyyy-MM-dd'T'HH:mm:ss as UTC after trimming spaces; a
            // null user or date, or any other format, throws and lands in the catch.
            cal.setTime(sdf.parse(currentUser.getExpectedGradDate().trim()));
            // Calendar months run from 0, so adding 1 turns January's 0 into 1 before the title is
            // formatted.
            return UiUtils.formatTimePickerTitle( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1 , c);
        } catch (Exception e) {
            Log.d("Exp","detected");
            // If currentUser is itself null this inner call throws too, and the method ends by
            // returning null.
            try {
                // Fall back to the raw, unparsed value
                return currentUser.getExpectedGradDate();
            } catch (Exception xd) {

            }
        }
        return null;
    }

    public int getExpectedGradMonth(Context c) {
        String gradDate = getFormattedExpectedGradDate(c);
        // Expects the first slash-separated part to be the month, and one leading zero is
        // stripped, so "07" becomes 7. A null date throws NullPointerException, and a part that is
        // not a number throws NumberFormatException.
        String[] parts = gradDate.trim().split("/");
        String first = parts[0];
        first = first.charAt(0) == '0' ? first.substring(1) : first;
        return Integer.parseInt(first);
    }
    public int getExpectedGradYear(Context c) {
        String gradDate = getFormattedExpectedGradDate(c);
        // Reads the second slash-separated part, so a string with no slash, such as the raw
        // fallback value, throws ArrayIndexOutOfBoundsException.
        String[] parts = gradDate.trim().split("/");
        String first = parts[1];
        first = first.charAt(0) == '0' ? first.substring(1) : first;
        return Integer.parseInt(first);
    }

    public List<LinkedProvidersDTO> getLinkedProviders() {
        if (currentUser != null) {
            return currentUser.getLinkedProviders();
        }
        return null;
    }

    /**
     * Looks at every provider named "email", so if several match, the last one's paired flag
     * decides; with no user or no match the result is false.
     */
    public boolean emailProviderHasBeenAdded() {
        boolean emailFound = false;
        if (currentUser != null) {
            List<LinkedProvidersDTO> selectedUserProviders = getLinkedProviders();
            for (LinkedProvidersDTO provider : selectedUserProviders) {
                if (provider.getProviderName().equals("email")) {
                    emailFound = provider.isPaired();
                }
            }
        }
        return emailFound;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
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
}
