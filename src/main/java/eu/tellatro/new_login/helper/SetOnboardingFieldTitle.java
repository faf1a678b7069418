/*
 * Static helpers that prepare onboarding text views. Each one builds a resource key from the
 * RegistrationField name and shows the resolved string as a hint. The edit helpers also attach a
 * TextWatcher that copies typed values into RoleManager. setEditFieldTitle caps password input at
 * 32 characters and shows a toast when it cuts text, and setUserTitleText stores every edit as the
 * title. The caller must pass views that already exist, because each helper calls methods on them
 * right away.
 */
package eu.tellatro.new_login.helper;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.shared.utils.UiUtils;

public class SetOnboardingFieldTitle {
    public static void setComplexFieldTitle(final RegistrationField field, final Context context,
                                            RoleManager roleManager,
                                            final TextView fieldTitleTextView) {
        // The key is the fixed prefix plus the enum constant name, e.g. FIRST_NAME gives
        // "Registration.Field.FIRST_NAME", which UiUtils maps to a string resource id.
        final String fieldKey = "Registration.Field." + field.name();
        final int hintResId = UiUtils.getStringResId(context, fieldKey);
        String title = context.getResources().getString(hintResId);

        // Only the default branch exists, so every field gets grey text and the looked-up title as
        // its hint, which shows until real text is set.
        switch (field) {
            default:
                fieldTitleTextView.setTextColor(context.getResources().getColor(R.color.darker_grey_text));
                fieldTitleTextView.setHint(title);
                break;
        }
    }

    public static void setEditFieldTitle(final RegistrationField field, final Context context,
                                               final RoleManager roleManager,
                                               final AuthenticationManager authManager,
                                               final EditText titleTextView) {
        final String fieldKey = "Registration.Field." + field.name();
        final int hintResId = UiUtils.getStringResId(context, fieldKey);
        String title = context.getResources().getString(hintResId);
        titleTextView.setHint(title);

        // addTextChangedListener adds a watcher rather than replacing one, so calling this twice
        // on the same EditText makes each edit run both watchers.
        titleTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // one character over the 32 limit is let through so afterTextChanged can warn
                if (field.equals(RegistrationField.PASSWORD)) {
                    // setFilters replaces any filters already on the EditText with a single cap of
                    // 33 characters, and this runs again before every change to the password
                    // field.
                    titleTextView.setFilters(new InputFilter[]{new InputFilter
                            .LengthFilter(33)});
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change marks the role data as edited, whatever the field, and that
                // includes text set from code. Only first and last name values are copied into
                // RoleManager here.
                roleManager.setEdited(true);
                switch (field) {
                    case FIRST_NAME:
                        roleManager.setFirstName(s.toString());
                        break;
                    case LAST_NAME:
                        roleManager.setLastName(s.toString());
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (field.equals(RegistrationField.PASSWORD)
                        && titleTextView.isFocused()) {
                    // Pasting 40 characters is cut to 33 by the filter; the trimmed length of 33
                    // is over 32, so the text becomes the first 32 characters. That setText runs
                    // the watcher again, but 32 no longer passes the check, so the loop stops. The
                    // focus check keeps text filled in from code while unfocused from being cut.
                    if (titleTextView.getText().toString().trim()
                            .length() > 32) {
                        titleTextView.setText(s.toString()
                                .substring(0, 32));
                        // setText moves the cursor to the start, so it is put back at the end
                        // where typing left off.
                        titleTextView.setSelection(titleTextView.getText().length());
                        Toast.makeText(context, context
                                        .getResources().getString(
                                                R.string.Password_too_long_message),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public static void setUserTitleText(final RegistrationField field, final Context context,
                                         final RoleManager roleManager,
                                        final AuthenticationManager authManager,
                                         final EditText userTitleText) {
        final String fieldKey = "Registration.Field." + field.name();
        final int hintResId = UiUtils.getStringResId(context, fieldKey);
        String title = context.getResources().getString(hintResId);
        String doctorTitle = context.getResources().getString(R.string.Title_field_label);

        // The hint comes from the fixed title label resource, not from the field-keyed string
        // looked up above.
        userTitleText.setHint(doctorTitle);

        userTitleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including clearing the field to an empty string, overwrites the
                // title stored in RoleManager.
                roleManager.setTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
