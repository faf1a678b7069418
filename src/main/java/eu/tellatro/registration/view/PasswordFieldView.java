/*
 * Wraps one password input: bind records the RegistrationField, applies the Roboto regular font to
 * the input and has SetFieldTitle fill the input's title from the field and the role and
 * authentication managers. The input and both managers are assigned by a subclass, so bind depends
 * on that subclass having set them first.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.helper.SetFieldTitle;

public class PasswordFieldView extends CoreView {

    protected TextInputEditText password;

    protected RoleManager roleManager;
    protected AuthenticationManager authManager;

    protected RegistrationField field;

    public PasswordFieldView(Context context) {
        super(context);
    }

    public PasswordFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PasswordFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(RegistrationField field){

        this.field = field;

        // ResourcesCompat loads the font resource through the support library rather than the
        // platform call.
        password.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_regular));

        SetFieldTitle.setEditFieldTitle( field, getContext(), roleManager, authManager, password);
    }
}
