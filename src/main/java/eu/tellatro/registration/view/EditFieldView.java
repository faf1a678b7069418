/*
 * Base view for a typed registration field. bind sets the EditText's input type from the field's
 * type and makes the keyboard's Done action hide the keyboard and cursor. It then hands the
 * EditText to SetFieldTitle to prefill it and keep the stores updated as the user edits. A tap on
 * the text calls handle to focus it and show the cursor again. Its views and managers are assigned
 * by the subclass EditFieldView_.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.tellatro.core.CoreView;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.helper.SetFieldTitle;

public class EditFieldView extends CoreView {

    public EditFieldView(Context context) {
        super(context);
    }

    public EditFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected RelativeLayout fieldRoot;

    protected CustomEditText titleTextView;

    protected RoleManager roleManager;

    protected AuthenticationManager authManager;

    protected boolean cursorIsVisible;

    protected RegistrationField field;

    public void bind(final RegistrationField field){
        this.field = field;

        titleTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only Done is consumed; returning false for other actions leaves their default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyBoard();
                    titleTextView.setCursorVisible(false);
                    handled = true;
                }

                return handled;
            }
        });

        // Types other than PASSWORD and EMAIL keep whatever input type the EditText already has.
        switch (field.getType()) {

            case PASSWORD:
                titleTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // The transformation masks the characters on screen in addition to the password
                // input type.
                titleTextView.setTransformationMethod(new PasswordTransformationMethod());
                break;

            case EMAIL:
                titleTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

        }

        // Set registration field title to editextView
        SetFieldTitle.setEditFieldTitle(field, getContext(), roleManager, authManager, titleTextView);

    }

    public CustomEditText getEditTextView() {
        return titleTextView;
    }

    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so it hides the keyboard of the window this field is in.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Undoes the cursor hiding done by the Done action when the user taps the field again.
     */
    protected void handle(){
        titleTextView.requestFocus();
        titleTextView.setCursorVisible(true);
    }

}
