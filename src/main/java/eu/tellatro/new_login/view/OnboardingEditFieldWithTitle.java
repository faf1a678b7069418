/*
 * Provides a compound view with two editable text fields, a title and a pre-title, whose starting
 * text comes from SetOnboardingFieldTitle for a given RegistrationField. bind installs Done-key
 * handlers that hide the soft keyboard and the cursor, and the two click handlers turn the cursor
 * back on, so the cursor is visible only while a field is being edited. The fields and both
 * managers are protected and are not assigned here; a subclass must fill them before bind runs, or
 * bind fails on its first field access.
 */
package eu.tellatro.new_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import eu.tellatro.core.CoreView;
import eu.tellatro.new_login.helper.SetOnboardingFieldTitle;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;

public class OnboardingEditFieldWithTitle extends CoreView {

    public OnboardingEditFieldWithTitle(Context context) {
        super(context);
    }

    public OnboardingEditFieldWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardingEditFieldWithTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnboardingEditFieldWithTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both must be non-null when bind is called, and the click handlers below also read them.
     */
    protected EditText titleTextView, preTitleTextView;

    protected RoleManager roleManager;

    protected AuthenticationManager authManager;

    public void bind(RegistrationField field) {
        // Only the title field is made focusable in touch mode here; the pre-title field keeps
        // whatever its layout sets.
        titleTextView.setFocusableInTouchMode(true);

        titleTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; returning false for any other action leaves it
                // to the EditText's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyBoard();
                    titleTextView.setCursorVisible(false);

                    handled = true;
                }
                return handled;
            }
        });
        preTitleTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyBoard();
                    preTitleTextView.setCursorVisible(false);

                    handled = true;
                }
                return handled;
            }
        });

        // Both helpers receive the same field, context and managers and differ only in which
        // EditText they fill; they run after the listeners are attached.
        SetOnboardingFieldTitle.setEditFieldTitle(field, getContext(), roleManager, authManager, titleTextView);
        SetOnboardingFieldTitle.setUserTitleText(field, getContext(), roleManager, authManager, preTitleTextView);
    }

    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's own window token, so the keyboard is hidden for the window this view is
        // attached to; flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    protected void handlePreTitleTextViewClick(){
        preTitleTextView.setCursorVisible(true);
    }

    protected void handletitleTextViewClick(){
        titleTextView.setCursorVisible(true);
    }

}
