/*
 * Onboarding text-entry field. bind wires the keyboard Done action and passes the edit text to
 * SetOnboardingFieldTitle, which sets the hint and copies typed values into RoleManager. A tap on
 * the edit text focuses it and shows the cursor. Done hides the soft keyboard and the cursor
 * again, so the cursor shows only while the user is editing.
 */
package eu.tellatro.new_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.new_login.helper.SetOnboardingFieldTitle;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.view.CustomEditText;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.sample_onboarding_edit_field_view)
public class OnboardingEditFieldView extends CoreView {

    @Bean
    protected RoleManager roleManager;
    @Bean
    protected AuthenticationManager authManager;

    @ViewById
    protected CustomEditText titleTextView;
    @ViewById
    protected RelativeLayout fieldRoot;

    protected RegistrationField field;
    protected boolean cursorIsVisible;

    public OnboardingEditFieldView(Context context) {
        super(context);
    }

    public OnboardingEditFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardingEditFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnboardingEditFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run after inflation, when titleTextView exists. Each call also adds one more text
     * watcher through the helper.
     */
    public void bind(RegistrationField field) {
        this.field = field;

        titleTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes Done; any other action returns false so the editor's
                // default handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    hideKeyBoard();
                    titleTextView.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });

        SetOnboardingFieldTitle.setEditFieldTitle(field, getContext(), roleManager,
                authManager, titleTextView);
    }

    /**
     * Gives callers the edit text itself, so text set through it still passes through the watcher
     * added in bind.
     */
    public CustomEditText getEditTextView() {
        return titleTextView;
    }

    protected void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, which needs the view to be attached to a window, to close
        // the soft keyboard.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Click({R.id.titleTextView})
    protected void handle() {
        // Focus matters beyond the cursor: the helper cuts an overlong password only while this
        // field is focused.
        titleTextView.requestFocus();
        titleTextView.setCursorVisible(true);
    }

}
