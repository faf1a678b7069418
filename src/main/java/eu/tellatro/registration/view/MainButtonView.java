/*
 * Renders one FancyButton from a ButtonVM and turns its clicks into EventBus events. bind stores
 * the model and picks the label and colours by its button mode; a click posts RoleSelectedEvent
 * for a role-category button or SaveRoleEvent for a save button, each carrying the stored model.
 * bind must run before the first click, since the click handler reads that model.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.registration.enums.ButtonMode;
import eu.tellatro.registration.event.RoleSelectedEvent;
import eu.tellatro.registration.event.SaveRoleEvent;
import eu.tellatro.registration.model.ButtonVM;
import eu.tellatro.shared.utils.UiUtils;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;

public class MainButtonView extends CoreView {

    protected FancyButton fancyButton;

    protected ButtonVM model;

    protected ButtonMode buttonMode;

    public MainButtonView(Context context) {
        super(context);
    }

    public MainButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(ButtonVM buttonVM) {

        this.model = buttonVM;

        // Button modes other than these two leave the text and colours unchanged.
        switch (buttonVM.getButtonMode()){

            case ROLE_CATEGORY_BUTTON:
                // The label key comes from the model's registration-field list name, so a list
                // named X looks up "Registration.Role.X"; the colours are white background with
                // primary-colour text.
                fancyButton.setText(getResources().getString(UiUtils.getStringResId(getContext(), "Registration.Role." + buttonVM.getRegistrationFieldList().name())));
                fancyButton.setBackgroundColor(getResources().getColor(R.color.white));
                fancyButton.setTextColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary));
                break;

            case SAVE_BUTTON:
                // The label key uses the mode name, giving "Registration.Button.SAVE_BUTTON", and
                // the colours are the inverse of the role button's.
                fancyButton.setText(getResources().getString(UiUtils.getStringResId(getContext(), "Registration.Button." + buttonVM.getButtonMode().name())));
                fancyButton.setBackgroundColor(getResources().getColor(com.firebase.ui.auth.R.color.colorPrimary));
                fancyButton.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    public void handleFancyButtonClick(){

        // Button modes other than these two post nothing.
        switch (model.getButtonMode()){

            case ROLE_CATEGORY_BUTTON:
                EventBus.getDefault().post(new RoleSelectedEvent(model));
                break;

            case SAVE_BUTTON:
                EventBus.getDefault().post(new SaveRoleEvent(model));
        }
    }
}
