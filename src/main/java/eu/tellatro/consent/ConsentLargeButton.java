/*
 * Wide button that shows one of three labels, with a progress view that replaces the label while
 * its action runs. bind stores the type and listener and sets the label. A tap goes through
 * handleButtonClick, which disables the button, shows the progress view, blanks the text and calls
 * the listener. The caller re-enables the button with setButtonEnable(true), which hides the
 * progress view and rebinds to restore the label.
 */
package eu.tellatro.consent;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;

import mehdi.sakout.fancybuttons.FancyButton;

public class ConsentLargeButton extends CoreView {

    public enum ButtonType {
        OK,
        ACCEPT_ALL,
        SKIP
    }

    private ButtonType buttonType;
    private View.OnClickListener onClickListener;

    protected FancyButton largeButton;

    protected CircularProgressView progressBar;

    public ConsentLargeButton(Context context) {
        super(context);
    }

    public ConsentLargeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsentLargeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ConsentLargeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(ButtonType buttonType, View.OnClickListener onClickListener) {
        // A call with either argument null changes nothing and keeps the previous type, listener
        // and label.
        if (buttonType != null && onClickListener != null) {
            this.buttonType = buttonType;
            this.onClickListener = onClickListener;
            switch (this.buttonType) {
                case ACCEPT_ALL:
                    largeButton.setText(this.getContext().getResources().getString(R.string.Consent_Screen_Large_Button_Title));
                    break;
                case OK:
                    largeButton.setText(this.getContext().getResources().getString(R.string.ok));
                    break;
                case SKIP:
                    largeButton.setText(this.getContext().getResources().getString(R.string.Skip_button_text));
                    break;
            }
        }
    }

    public void setButtonBackgroundColor(int backgroundColor, int focusBackgroundColor) {
        largeButton.setBackgroundColor(backgroundColor);
        // The disabled background equals the normal one, so disabling the button during a running
        // action doesn't change its color.
        largeButton.setDisableBackgroundColor(backgroundColor);
        largeButton.setFocusBackgroundColor(focusBackgroundColor);
    }

    public void setButtonEnable(boolean enable) {
        largeButton.setEnabled(enable);
        if (enable) {
            progressBar.setVisibility(GONE);
            // Rebinding restores the label that handleButtonClick blanked. Before any successful
            // bind it leaves the text alone.
            bind(buttonType, onClickListener);
        }
    }

    protected void handleButtonClick() {
        // No listener means no bind has succeeded, so taps are ignored.
        if (onClickListener != null) {
            setButtonEnable(false);
            progressBar.setVisibility(VISIBLE);
            largeButton.setText("");
            onClickListener.onClick(this);
        }
    }

}
