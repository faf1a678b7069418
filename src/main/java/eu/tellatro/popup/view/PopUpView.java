package eu.tellatro.popup.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.tellatro.core.CoreView;
import eu.tellatro.popup.event.PassEvent;
import eu.tellatro.popup.event.ShareEvent;
import eu.tellatro.popup.model.PopupViewModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog content with an optional upper title, an image, a title, a description and two buttons.
 * The upper button acts by mode (PASSING_THE_PATIENT posts PassEvent, FEEDBACK posts ShareEvent
 * for the achievement); both buttons close the dialog handed over by setAlertDialog.
 */
public class PopUpView extends CoreView {

    public enum Mode {
        PASSING_THE_PATIENT,
        FEEDBACK
    }

    protected TextView upperTitleView;

    protected ImageView imageView;

    protected TextView popupTitleView;

    protected TextView popupDescriptionView;

    protected Button upperButton;

    protected Button lowerButton;

    protected PopupViewModel model;

    protected AlertDialog alertDialog;

    public PopUpView(Context context, PopupViewModel model) {
        super(context);
        this.model = model;
    }

    /**
     * Runs once the views are bound. A null upper title hides its view.
     */
    protected void bind() {
        if (model.getUpperTitle() != null) {
            upperTitleView.setText(model.getUpperTitle());
            upperTitleView.setVisibility(VISIBLE);
        } else {
            upperTitleView.setVisibility(GONE);
        }
        imageView.setImageBitmap(model.getImage());
        popupTitleView.setText(model.getPopupTitle());
        popupDescriptionView.setText(model.getPopupDescription());
        upperButton.setText(model.getUpperButtonTitle());
        lowerButton.setText(model.getLowerButtonTitle());
    }

    /**
     * The dialog can only be passed after it is created around this view.
     */
    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    protected void handleUpperButtonClick() {
        if (model.getMode() == Mode.PASSING_THE_PATIENT) {
            EventBus.getDefault().post(new PassEvent());
        } else if (model.getMode() == Mode.FEEDBACK) {
            EventBus.getDefault().post(new ShareEvent(model.getAchievement()));
        }
        dismiss();
    }

    protected void handleLowerButtonClick() {
        dismiss();
    }

    private void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
