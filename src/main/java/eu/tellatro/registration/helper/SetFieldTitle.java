/*
 * Fills registration field widgets from the in-progress user held by RoleManager. For editable
 * fields it also keeps that user, or AuthenticationManager for email and password, updated as the
 * text changes. Each method builds a string-resource key from the field's enum name to get its
 * label. It shows a stored non-empty value as text and otherwise leaves the label as a hint. The
 * edit methods then attach a TextWatcher, and they do so after prefilling, so loading saved values
 * neither writes them back nor marks the user as edited.
 */
package eu.tellatro.registration.helper;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.shared.utils.UiUtils;

public class SetFieldTitle {

    /**
     * Shows a picker-style field's saved value, or its label as a hint when nothing is saved;
     * fields not handled by the switch get the label as plain text instead.
     */
    public static void setComplexFieldTitle(RegistrationField field,
                                            final Context context,
                                            final RoleManager roleManager,
                                            TextView fieldTitleTextView){

        // The label is looked up by name, e.g. UNIVERSITY gives the key
        // Registration.Field.UNIVERSITY, so each field needs a string resource with exactly that
        // name.
        String key = "Registration.Field." + field.name();
        String text = context.getResources().getString(UiUtils.getStringResId(context, key));

        // Every complex field gets the same grey text colour, whether it ends up showing a value
        // or a hint.
        fieldTitleTextView.setTextColor(context.getResources().getColor(R.color.darker_grey_text));

        switch (field){

            case COUNTRY_OF_RESIDENCE:
                if (roleManager.getCurrentUser().getCounryOfResidance() != null
                        && !roleManager.getCurrentUser().getCounryOfResidance().equals("")) {
                    fieldTitleTextView.setText(roleManager.getCurrentUser().getCounryOfResidance());
                } else {
                    fieldTitleTextView.setHint(text);
                }
                break;

            case UNIVERSITY:
                if (roleManager.getCurrentUser().getUniversity() != null
                        && !roleManager.getCurrentUser().getUniversity().equals("")) {
                    fieldTitleTextView.setText(roleManager.getCurrentUser().getUniversity());
                } else {
                    fieldTitleTextView.setHint(text);
                }
                break;

            case SPECIALIZATION:
                if (roleManager.getCurrentUser().getSpecialization() != null && roleManager.getCurrentUser().getSpecialization() != null
                        && !roleManager.getCurrentUser().getSpecialization().equals("")) {
                    fieldTitleTextView.setText(roleManager.getCurrentUser().getSpecialization());
                } else {
                    fieldTitleTextView.setHint(text);
                }
                break;

            // The stored date is only tested for emptiness; the shown text comes from
            // RoleManager's formatter rather than the raw string.
            case YEAR_AND_MONTH_OF_EXPECTED_GRADUATION:
                if (roleManager.getCurrentUser().getExpectedGradDate() != null && roleManager.getCurrentUser().getExpectedGradDate() != null
                        && !roleManager.getCurrentUser().getExpectedGradDate().equals("")) {
                    fieldTitleTextView.setText(roleManager.getFormattedExpectedGradDate(context));
                } else {
                    fieldTitleTextView.setHint(text);
                }
                break;

            case YEAR_OF_GRADUATION:
                // The graduation year is an int, so 0 means not set; any other stored value n is
                // shown as String.valueOf(n).
                if (roleManager.getCurrentUser().getGradYear() != 0) {
                    fieldTitleTextView.setText(String.valueOf(roleManager.getCurrentUser().getGradYear()));
                } else {
                    fieldTitleTextView.setHint(text);
                }
                break;

            // Fields outside these cases are not read from the user here, so the label itself
            // becomes the visible text.
            default:
                fieldTitleTextView.setText(text);
                break;

        }

    }

    /**
     * Prepares a free-text field: sets its label as hint, prefills the saved value for
     * user-profile fields, and attaches a watcher that copies each edit back to the matching
     * store.
     */
    public static void setEditFieldTitle(final RegistrationField field,
                                         final Context context,
                                         final RoleManager roleManager,
                                         final AuthenticationManager authManager,
                                         final EditText titleTextView){

        String key = "Registration.Field." + field.name();
        String text = context.getResources().getString(UiUtils.getStringResId(context, key));

        // The hint is set for every field up front, so the cases below only need to add prefilled
        // text.
        titleTextView.setHint(text);

        switch (field) {
            case HEALTH_CARE_INSTITUTION_OPTIONAL:
                if (roleManager.getCurrentUser().getInstitution() != null
                        && !roleManager.getCurrentUser().getInstitution().equals("")) {
                    titleTextView.setText(roleManager.getCurrentUser().getInstitution());
                }
                break;

            case PROFESSION:
                if (roleManager.getCurrentUser().getProfession() != null
                        && !roleManager.getCurrentUser().getProfession().equals("")) {
                    titleTextView.setText(roleManager.getCurrentUser().getProfession());
                }
                break;

            case WHY_ARE_YOU_INTERESTED_IN_TELLATRO:
                if (roleManager.getCurrentUser().getReasonOfInterest() != null
                        && !roleManager.getCurrentUser().getReasonOfInterest().equals("")) {
                    titleTextView.setText(roleManager.getCurrentUser().getReasonOfInterest());
                }
                break;

            // DEGREE and NAME_OF_DEGREE_PROGRAM both read the same nameOfDegree value, and the
            // watcher below writes both back to it, so whichever is edited last wins.
            case DEGREE:
                if (roleManager.getCurrentUser().getNameOfDegree() != null
                        && !roleManager.getCurrentUser().getNameOfDegree().equals("")) {
                    titleTextView.setText(roleManager.getCurrentUser().getNameOfDegree());
                }
                break;

            case NAME_OF_DEGREE_PROGRAM:
                if (roleManager.getCurrentUser().getNameOfDegree() != null
                        && !roleManager.getCurrentUser().getNameOfDegree().equals("")) {
                    titleTextView.setText(roleManager.getCurrentUser().getNameOfDegree());
                }
                break;

            case FIRST_NAME:
                if (roleManager.getCurrentUser().getFirstName() != null
                        && !roleManager.getCurrentUser().getFirstName().equals("")) {
                    titleTextView.setText(roleManager.getCurrentUser().getFirstName());
                }
                break;

            case LAST_NAME:
                if (roleManager.getCurrentUser().getLastName() != null
                        && !roleManager.getCurrentUser().getLastName().equals("")) {
                    titleTextView.setText(roleManager.getCurrentUser().getLastName());
                }
                break;

            // Email and password are not prefilled from AuthenticationManager; a stored value only
            // causes the same hint to be set again.
            case EMAIL:
                if (authManager.getEmail() != null && !authManager.getEmail().equals("")) {
                    titleTextView.setHint(text);
                }
                break;

            case PASSWORD:
                if (authManager.getPassword() != null
                        && !TextUtils.isEmpty(authManager.getPassword())) {
                    titleTextView.setHint(text);
                }
                break;

            default:
                titleTextView.setHint(text);
                break;

        }

        // Added after prefilling, so the setText calls above do not reach this watcher; each call
        // of this method adds one more watcher to the same EditText.
        titleTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Set maximum length to Password EditText to 32 characters
                if (field.equals(RegistrationField.PASSWORD)) {
                    // For password fields this replaces the EditText's whole filter array before
                    // every change with a single length filter allowing at most 33 characters.
                    titleTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(33)});
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change, including the truncation done in afterTextChanged, marks the user as
                // edited before the value is stored.
                roleManager.setEdited(true);

                switch (field) {
                    case HEALTH_CARE_INSTITUTION_OPTIONAL:
                        roleManager.getCurrentUser().setInstitution(s.toString());
                        break;

                    case PROFESSION:
                        roleManager.getCurrentUser().setProfession(s.toString());
                        break;

                    case WHY_ARE_YOU_INTERESTED_IN_TELLATRO:
                        roleManager.getCurrentUser().setReasonOfInterest(s.toString());
                        break;

                    case DEGREE:
                        roleManager.getCurrentUser().setNameOfDegree(s.toString());
                        break;

                    case NAME_OF_DEGREE_PROGRAM:
                        roleManager.getCurrentUser().setNameOfDegree(s.toString());
                        break;

                    case FIRST_NAME:
                        roleManager.getCurrentUser().setFirstName(s.toString());
                        break;

                    case LAST_NAME:
                        roleManager.getCurrentUser().setLastName(s.toString());
                        break;

                    // Email and password go to AuthenticationManager rather than the user object;
                    // fields not in this switch are still marked edited but their text is not
                    // stored.
                    case EMAIL:
                        authManager.setEmail(s.toString());
                        break;

                    case PASSWORD:
                        authManager.setPassword(s.toString());
                        break;

                    default:
                        break;

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the focused password field is cut, and length is measured after trim(), so
                // leading or trailing spaces don't count. E.g. typing a 33rd character passes the
                // 33-character filter, the trimmed length 33 exceeds 32, so the text is cut to its
                // first 32 characters and a toast is shown.
                if (field.equals(RegistrationField.PASSWORD) && titleTextView.isFocused() &&
                        titleTextView.getText().toString().trim().length() > 32) {
                    // setText re-enters this watcher: onTextChanged stores the 32-character value
                    // and marks the user edited, and this check then sees length 32 and stops.
                    titleTextView.setText(s.toString().substring(0, 32));
                    // Replacing the text moves the cursor, so it is put back at the end for
                    // continued typing.
                    titleTextView.setSelection(titleTextView.getText().length());
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.Password_too_long_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Prepares the title field: it always uses the generic title label as hint, prefills the saved
     * title, and copies every change to the user's title without marking the user as edited.
     */
    public static void setUserTitleText(final RegistrationField field,
                                         final Context context,
                                         final RoleManager roleManager,
                                         final AuthenticationManager authManager,
                                         final EditText titleTextView){

        String key = "Registration.Field." + field.name();
        String text = context.getResources().getString(UiUtils.getStringResId(context, key));
        titleTextView.setHint(context.getResources().getString(R.string.Title_field_label));

        if (roleManager.getCurrentUser().getTitle() != null
                && !roleManager.getCurrentUser().getTitle().equals("")) {
            titleTextView.setText(roleManager.getCurrentUser().getTitle());
        }

        titleTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change overwrites the stored title with the whole current text, so clearing
                // the field stores an empty string.
                roleManager.getCurrentUser().setTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
