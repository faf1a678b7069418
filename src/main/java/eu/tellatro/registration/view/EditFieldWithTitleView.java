/*
 * Shows an editable title field and an editable pre-title field, fills both through SetFieldTitle
 * from a RegistrationField and the role and authentication managers, and handles the keyboard's
 * Done action. This class never assigns the two text fields or the managers, so a subclass must
 * set them before bind runs, or bind fails on a null view. Done hides the soft keyboard and the
 * field's cursor, and a later tap on that field shows the cursor again through the click handlers.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import eu.tellatro.core.CoreView;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.helper.SetFieldTitle;

public class EditFieldWithTitleView extends CoreView {

    protected EditText titleTextView;
    protected EditText preTitleTextView;

    protected RoleManager roleManager;
    protected AuthenticationManager authManager;

    public EditFieldWithTitleView(Context context) {
        super(context);
    }

    public EditFieldWithTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditFieldWithTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditFieldWithTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(RegistrationField field){

        // Only the title field is made focusable in touch mode here; the pre-title field keeps
        // whatever its layout sets.
        titleTextView.setFocusableInTouchMode(true);
        titleTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean actionHandled = false;
                // Any action other than Done returns false, so the editor falls back to its
                // default handling for it.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    hideKeyBoard();
                    titleTextView.setCursorVisible(false);
                    actionHandled = true;
                }
                return actionHandled;
            }
        });

        preTitleTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean actionHandled = false;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    hideKeyBoard();
                    preTitleTextView.setCursorVisible(false);
                    actionHandled = true;
                }
                return actionHandled;
            }
        });

        // Both helpers get the same field, context and managers; one writes into the title field
        // and the other into the pre-title field.
        SetFieldTitle.setEditFieldTitle( field, getContext(), roleManager, authManager, titleTextView);
        SetFieldTitle.setUserTitleText(field, getContext(), roleManager, authManager, preTitleTextView);
    }

    protected void hideKeyBoard(){

        // Uses this view's window token, so the keyboard is only hidden while the view is attached
        // to a window.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }


    /**
     * Called on a tap of the pre-title field to undo the cursor hiding done by the Done action;
     * handletitleTextViewClick does the same for the title field.
     */
    protected void handlePreTitleTextViewClick(){

        preTitleTextView.setCursorVisible(true);
    }

    protected void handletitleTextViewClick(){

        titleTextView.setCursorVisible(true);

    }
}
