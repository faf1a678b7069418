/*
 * Renders one reusable confirmation or alert dialog whose title, message lines, buttons and
 * reactions are chosen by a DialogMode. A caller picks a bind overload, which stores the mode plus
 * any diagnosis, referral, list id or retry count and sets texts and visibilities; most overloads
 * begin with resetViews. handleOkClick and handleCancelClick then switch on the stored mode and
 * post an event on the default EventBus, or call app.openPlayStore for an update. A bind must
 * therefore precede either handler, and the child view fields must be set before any bind runs.
 */
package eu.tellatro.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.event.AccountAlreadyInUseAcceptEvent;
import com.tellatro.patientapp.authentication.event.MergeCredentialEvent;

import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreView;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.db.model.Referrals;
import eu.tellatro.diagnosis.event.ChangeEmailAddressEvent;
import eu.tellatro.diagnosis.event.DatabaseReFetchEvent;
import eu.tellatro.diagnosis.event.DiagnosisChosenEvent;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.event.LetStartAcceptEvent;
import eu.tellatro.diagnosis.event.LetStartDeclineEvent;
import eu.tellatro.diagnosis.event.MultipleDiagnosisAlertTappedEvent;
import eu.tellatro.diagnosis.event.MultipleDiagnosisReferralAlertTappedEvent;
import eu.tellatro.diagnosis.event.NetworkErrorRetryEvent;
import eu.tellatro.diagnosis.event.OpenChallengeEvent;
import eu.tellatro.diagnosis.event.OpenContactSupportEvent;
import eu.tellatro.question.event.QuestionSkipEvent;
import eu.tellatro.question.event.QuestionSkipForeverEvent;
import eu.tellatro.registration.event.LeaveWithoutSaveEvent;
import eu.tellatro.registration.event.LogOutEvent;
import eu.tellatro.shared.model.ColoredTextDTO;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;

public class DiagnosisDialogView extends CoreView {

    /**
     * Each value selects a branch in the click handlers. DIAGNOSES_DIALOG and the two
     * multiple-diagnosis values have no branch in bind(DialogMode); their texts come from the
     * overloads that take diagnosis or referral data.
     */
    public enum DialogMode {
        DIAGNOSES_DIALOG,
        LOG_OUT_DIALOG,
        CREDENTIAL_DIALOG,
        ACCOUNT_ALREADY_IN_USE_DIALOG,
        UPDATE_DIALOG,
        SAVE_DIALOG,
        LET_START_DIALOG,
        DATABASE_ERROR_DIALOG,
        DATABASE_DOWNLOAD_ERROR_DIALOG,
        NETWORK_ERROR_DIALOG,
        SERVER_ERROR,
        CHALLENGE_ALERT_DIALOG,
        CHALLENGE_LOCKED_DIALOG,
        CHANGE_EMAIL_ADDRESS_DIALOG,
        INVALID_USER_DIALOG,
        QUESTION_SKIP_DIALOG,
        MULTIPLE_DIAGNOSIS_DIALOG,
        MULTIPLE_DIAGNOSIS_DIALOG_REFERRAL
    }

    /**
     * Server errors offer a retry while tryCounter is below this, so counts 0, 1 and 2 retry and 3
     * or more switch to contacting support.
     */
    private static final int MAX_TRY = 3;
    /**
     * Set only by bind(DialogMode, int); the other binds keep the last value, which starts at 0.
     */
    protected int tryCounter;
    protected TextView title;
    protected TextView diagnosisName;
    /**
     * diagnosisName_2 and diagnosisName_3 are extra message lines filled by the multiple-diagnosis
     * binds; every bind hides whichever of them ends up with no text.
     */
    protected TextView diagnosisName_2;
    protected TextView diagnosisName_3;
    /**
     * Shown only in CHANGE_EMAIL_ADDRESS_DIALOG; its trimmed text becomes the
     * ChangeEmailAddressEvent payload.
     */
    protected EditText editEmailAddress;
    protected FancyButton leftButton;
    protected FancyButton rightButton;

    /**
     * diagnosis, referral and diagnosisListId are stored by the binds and later passed into the
     * events that the click handlers post.
     */
    protected Diagnoses diagnosis;
    protected Referrals referral;
    protected String diagnosisListId;
    protected DialogMode mode;
    /**
     * Read only by handleOkClick in UPDATE_DIALOG, to call openPlayStore.
     */
    CoreApplication app;

    public DiagnosisDialogView(Context context) {
        super(context);
    }

    public DiagnosisDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiagnosisDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DiagnosisDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces only the main message and keeps the title and button texts from any earlier bind.
     * Because resetViews has just emptied the two extra lines, both checks below always hide them.
     * The stored diagnosis and list id are what handleOkClick sends in DiagnosisChosenEvent for
     * DIAGNOSES_DIALOG.
     */
    public DiagnosisDialogView bind(String diagnosisNameText, Diagnoses diagnosis, DialogMode mode, String diagnosisListId) {
        this.mode = mode;
        this.diagnosis = diagnosis;
        this.diagnosisListId = diagnosisListId;
        resetViews();
        diagnosisName.setText(diagnosisNameText);

        if(diagnosisName_2.getText().length() == 0){
            diagnosisName_2.setVisibility(View.GONE);
        }

        if(diagnosisName_3.getText().length() == 0){
            diagnosisName_3.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Modes without a case here (DIAGNOSES_DIALOG and both multiple-diagnosis modes) only update
     * mode and clear the secondary lines; all other texts stay as they were.
     */
    public DiagnosisDialogView bind(DialogMode mode) {
        this.mode = mode;
        resetViews();

        // Each branch replaces only the title, message and button texts it names; anything a
        // branch does not set keeps the value from an earlier bind on the same view.
        switch (mode) {
            case LOG_OUT_DIALOG:
                title.setText(getResources().getString(R.string.Log_out_title));
                diagnosisName.setText(getResources().getString(R.string.Log_out_dialog_message));
                leftButton.setText(getResources().getString(R.string.Log_out_dialog_yes_button));
                rightButton.setText(getResources().getString(R.string.Log_out_dialog_no_button));
                break;
            case CREDENTIAL_DIALOG:
                title.setText(getResources().getString(R.string.Credential_merge_title));
                diagnosisName.setText(getResources().getString(R.string.Credential_merge_message));
                leftButton.setText(getResources().getString(R.string.Log_out_dialog_yes_button));
                rightButton.setText(getResources().getString(R.string.Log_out_dialog_no_button));
                break;
            case ACCOUNT_ALREADY_IN_USE_DIALOG:
                title.setText(getResources().getString(R.string.Account_already_in_use_title));
                diagnosisName.setText(getResources().getString(R.string.Account_already_in_use_message));
                leftButton.setText(getResources().getString(R.string.Account_already_in_use_left_button));
                rightButton.setText(getResources().getString(R.string.Account_already_in_use_right_button));
                break;
            case UPDATE_DIALOG:
                title.setText(getResources().getString(R.string.App_update_title));
                diagnosisName.setText(getResources().getString(R.string.App_update_dialog_message));
                leftButton.setText(getResources().getString(R.string.App_update_dialog_no_button));
                rightButton.setText(getResources().getString(R.string.App_update_dialog_yes_button));
                break;
            case SAVE_DIALOG:
                title.setText(getResources().getString(R.string.Without_save_title));
                diagnosisName.setText(getResources().getString(R.string.Without_save_message));
                leftButton.setText(getResources().getString(R.string.Log_out_dialog_yes_button));
                rightButton.setText(getResources().getString(R.string.Log_out_dialog_no_button));
                break;
            case LET_START_DIALOG:
                // Setting the title GONE rather than giving it empty text removes the title row.
                // resetViews makes it VISIBLE again for the next bind.
                title.setVisibility(GONE);
                diagnosisName.setText(getResources().getString(R.string.Let_start_dialog_text));
                leftButton.setText(getResources().getString(R.string.Let_start_dialog_leftButton));
                rightButton.setText(getResources().getString(R.string.Let_start_dialog_rightButton));
                break;
            case DATABASE_ERROR_DIALOG:
                title.setText(getContext().getResources().getString(R.string.Database_alertDialog_title));
                diagnosisName.setText(getContext().getResources().getString(R.string.Database_alertDialog_message));
                leftButton.setText(getContext().getResources().getString(R.string.Database_alertDialog_waitingButton));
                rightButton.setText(getContext().getResources().getString(R.string.Database_alertDialog_retryButton));
                break;
            case DATABASE_DOWNLOAD_ERROR_DIALOG:
                title.setText(getContext().getResources().getString(R.string.Database_download_alertDialog_title));
                diagnosisName.setText(getContext().getResources().getString(R.string.Database_download_alertDialog_message));
                rightButton.setText(getContext().getResources().getString(R.string.Database_alertDialog_retryButton));
                // The download-error, network-error, challenge-locked, invalid-user and
                // server-error branches hide leftButton. These five modes are exactly the ones
                // handleCancelClick has no case for.
                leftButton.setVisibility(GONE);
                break;
            case NETWORK_ERROR_DIALOG:
                title.setText(getContext().getString(R.string.Network_error_title));
                diagnosisName.setText(getContext().getString(R.string.Network_error_Message));
                rightButton.setText(getContext().getString(R.string.Database_alertDialog_retryButton));
                leftButton.setVisibility(GONE);
                break;
            // The challenge branches leave the message text untouched; setDialogMessage can fill
            // it.
            case CHALLENGE_ALERT_DIALOG:
                title.setText(getContext().getResources().getString(R.string.Challenge_AlertDialog_Title));
                rightButton.setText(getContext().getResources().getString(R.string.Challenge_AlertDialog_Button_Start));
                leftButton.setText(getContext().getResources().getString(R.string.Challenge_AlertDialog_Button_Back));
                break;
            case CHALLENGE_LOCKED_DIALOG:
                title.setText(getContext().getResources().getString(R.string.Challenge_LockedDialog_Title));
                rightButton.setText(getContext().getResources().getString(R.string.Challenge_AlertDialog_Button_Back));
                leftButton.setVisibility(GONE);
                break;
            // INVISIBLE keeps the message's layout space while the email field is shown. Button
            // texts stay as the previous bind left them.
            case CHANGE_EMAIL_ADDRESS_DIALOG:
                title.setText(getContext().getResources().getString(R.string.Edit_Profile_Change_Email));
                diagnosisName.setVisibility(INVISIBLE);
                editEmailAddress.setVisibility(VISIBLE);
                break;
            case INVALID_USER_DIALOG:
                // Reuses the database alert title and message, but the only button offers
                // contacting support instead of a retry.
                title.setText(getContext().getResources().getString(R.string.Database_alertDialog_title));
                diagnosisName.setText(getContext().getResources().getString(R.string.Database_alertDialog_message));
                leftButton.setVisibility(GONE);
                rightButton.setText(getContext().getResources().getString(R.string.Contact_support));
                break;
            // Leaves tryCounter untouched, so handleOkClick retries here as long as the last
            // stored count, 0 by default, is below MAX_TRY.
            case SERVER_ERROR:
                title.setText(getContext().getResources().getString(R.string.Server_error));
                diagnosisName.setText(getContext().getResources().getString(R.string.Server_error_message));
                leftButton.setVisibility(GONE);
                rightButton.setText("Retry");
                break;
            // resetViews does not undo these colour changes, so the message colour, the left text
            // colour and the right background stay on this view for later binds.
            case QUESTION_SKIP_DIALOG:
                title.setVisibility(GONE);
                diagnosisName.setText(getContext().getResources().getString(R.string.Question_skip_message));
                diagnosisName.setTextColor(getResources().getColor(R.color.tellatro_blue));
                leftButton.setText("Forever");
                leftButton.setTextColor(getResources().getColor(R.color.tellatro_blue));
                rightButton.setText("Now");
                rightButton.setBackgroundColor(getResources().getColor(R.color.tellatro_blue));
        }

        // resetViews emptied both extra lines and no branch above fills them, so these checks
        // always hide them here.
        if(diagnosisName_2.getText().length() == 0){
            diagnosisName_2.setVisibility(View.GONE);
        }

        if(diagnosisName_3.getText().length() == 0){
            diagnosisName_3.setVisibility(View.GONE);
        }

        return this;
    }
    /**
     * Lays out only MULTIPLE_DIAGNOSIS_DIALOG. For any other mode it just stores mode, diagnosis
     * and list id without calling resetViews, so the previous layout stays.
     */
    public DiagnosisDialogView bind(DialogMode mode, ColoredTextDTO colored, Diagnoses diagnosis, String diagnosisListID ) {
        this.mode = mode;
        this.diagnosis = diagnosis;
        this.diagnosisListId = diagnosisListID;

        if(mode == DialogMode.MULTIPLE_DIAGNOSIS_DIALOG){
            resetViews();
            title.setVisibility(GONE);
            // The template must contain XXXX with text after it. split drops trailing empty
            // strings, so otherwise the array has one element and reading index 1 throws
            // ArrayIndexOutOfBoundsException.
            String messageTemplate = getContext().getResources().getString(R.string.MultipleDiagnosisSelectionAlertDialogeText);
            String dialog_message[] = messageTemplate.split("XXXX");

            // For a template "a XXXX b" the parts are "a " and " b", and the coloured text goes on
            // the middle line between them.
            diagnosisName.setText(dialog_message[0]);
            diagnosisName_2.setText(colored.getText());
            diagnosisName_2.setTextColor(getResources().getColor(colored.getColor().getColorResId()));
            diagnosisName_3.setText(dialog_message[1]);
            diagnosisName_2.setVisibility(VISIBLE);
            diagnosisName_3.setVisibility(VISIBLE);
            leftButton.setText("Change");
            rightButton.setText("Keep");
        }

        // These checks matter here: an empty coloured text hides line two, and for other modes the
        // lines keep whatever an earlier bind left.
        if(diagnosisName_2.getText().length() == 0){
            diagnosisName_2.setVisibility(View.GONE);
        }

        if(diagnosisName_3.getText().length() == 0){
            diagnosisName_3.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * Gives MULTIPLE_DIAGNOSIS_DIALOG_REFERRAL the same layout as the diagnosis overload, but
     * stores a referral and leaves diagnosis and diagnosisListId unchanged. The referral events
     * therefore carry the diagnosisListId from an earlier bind, or null if none set it.
     */
    public DiagnosisDialogView bind(DialogMode mode, ColoredTextDTO colored, Referrals referral) {
        this.mode = mode;
        this.referral = referral;

        if(mode == DialogMode.MULTIPLE_DIAGNOSIS_DIALOG_REFERRAL){
            resetViews();
            title.setVisibility(GONE);
            String messageTemplate = getContext().getResources().getString(R.string.MultipleDiagnosisSelectionAlertDialogeText);
            // Same XXXX rule: the template needs text after the placeholder, or reading index 1
            // throws.
            String dialog_message[] = messageTemplate.split("XXXX");

            diagnosisName.setText(dialog_message[0]);
            diagnosisName_2.setText(colored.getText());
            diagnosisName_2.setTextColor(getResources().getColor(colored.getColor().getColorResId()));
            diagnosisName_3.setText(dialog_message[1]);
            diagnosisName_2.setVisibility(VISIBLE);
            diagnosisName_3.setVisibility(VISIBLE);
            leftButton.setText("Change");
            rightButton.setText("Keep");
        }

        if(diagnosisName_2.getText().length() == 0){
            diagnosisName_2.setVisibility(View.GONE);
        }

        if(diagnosisName_3.getText().length() == 0){
            diagnosisName_3.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * Always shows the server-error title and message and hides leftButton, whatever mode is
     * passed. The right button says retry while tryCounter is below MAX_TRY (for example 2) and
     * contact support from 3 on. handleOkClick makes the same comparison for SERVER_ERROR, so the
     * label matches the event posted.
     */
    public DiagnosisDialogView bind(DialogMode mode, int tryCounter) {
        this.mode = mode;
        this.tryCounter = tryCounter;
        resetViews();
        title.setText(getContext().getString(R.string.Server_error));
        diagnosisName.setText(getContext().getString(R.string.Server_error_message));
        rightButton.setText(tryCounter<MAX_TRY ? getContext().getString(R.string.Database_alertDialog_retryButton) : getContext().getString(R.string.Contact_support));
        leftButton.setVisibility(GONE);

        if(diagnosisName_2.getText().length() == 0){
            diagnosisName_2.setVisibility(View.GONE);
        }

        if(diagnosisName_3.getText().length() == 0){
            diagnosisName_3.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * Makes the title, message and left button visible and hides the email field, undoing what
     * earlier branches changed, and empties the extra lines. It keeps all other texts and colours.
     * It does not hide the extra lines; the callers' empty-text checks do that. Once hidden, the
     * extra lines become visible again only in the multiple-diagnosis binds.
     */
    private void resetViews() {
        title.setVisibility(VISIBLE);
        diagnosisName.setVisibility(VISIBLE);
        editEmailAddress.setVisibility(GONE);
        leftButton.setVisibility(VISIBLE);
        diagnosisName_2.setText("");
        diagnosisName_3.setText("");
    }

    /**
     * Replaces only the main message, for example after a bind that leaves it untouched, as the
     * challenge modes do.
     */
    public void setDialogMessage(String diagnosisName) {
        this.diagnosisName.setText(diagnosisName);
    }

    public void setEmailAddress(String emailAddress) {
        this.editEmailAddress.setText(emailAddress);
        // Moves the cursor to the end of the inserted address.
        this.editEmailAddress.setSelection(this.editEmailAddress.getText().length());
    }

    /**
     * Has a case for every DialogMode. mode must have been set by a bind first, because switching
     * on a null enum throws NullPointerException.
     */
    public void handleOkClick() {
        switch (this.mode){
            case LOG_OUT_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case CREDENTIAL_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case ACCOUNT_ALREADY_IN_USE_DIALOG:
                EventBus.getDefault().post(new AccountAlreadyInUseAcceptEvent());
                break;
            case UPDATE_DIALOG:
                // The only branch that posts no event; it needs app to be non-null.
                app.openPlayStore();
                break;
            case SAVE_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case LET_START_DIALOG:
                EventBus.getDefault().post(new LetStartAcceptEvent());
                break;
            case DATABASE_ERROR_DIALOG:
                EventBus.getDefault().post(new DatabaseReFetchEvent());
                break;
            case DATABASE_DOWNLOAD_ERROR_DIALOG:
                EventBus.getDefault().post(new DatabaseReFetchEvent());
                break;
            case NETWORK_ERROR_DIALOG:
                EventBus.getDefault().post(new NetworkErrorRetryEvent());
                break;
            case CHALLENGE_ALERT_DIALOG:
                EventBus.getDefault().post(new OpenChallengeEvent());
                break;
            case CHALLENGE_LOCKED_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case CHANGE_EMAIL_ADDRESS_DIALOG:
                // Trimmed so that surrounding spaces typed into the field do not reach the event.
                EventBus.getDefault().post(new ChangeEmailAddressEvent(editEmailAddress.getText().toString().trim()));
                break;
            case INVALID_USER_DIALOG:
                EventBus.getDefault().post(new OpenContactSupportEvent());
                break;
            case SERVER_ERROR:
                // Same threshold as the label chosen in bind(DialogMode, int): counts below
                // MAX_TRY retry, and all others open support.
                if(tryCounter<MAX_TRY){
                    EventBus.getDefault().post(new NetworkErrorRetryEvent());
                }else{
                    EventBus.getDefault().post(new OpenContactSupportEvent());
                }
                break;
            case QUESTION_SKIP_DIALOG:
                EventBus.getDefault().post(new QuestionSkipEvent());
                break;
            case DIAGNOSES_DIALOG:
                // Sends the diagnosis and list id from the last bind that stored them.
                EventBus.getDefault().post(new DiagnosisChosenEvent(this.diagnosis, this.diagnosisListId));
                break;
            case MULTIPLE_DIAGNOSIS_DIALOG:
                // false marks the confirming handler; handleCancelClick posts the same event with
                // true.
                EventBus.getDefault().post(new MultipleDiagnosisAlertTappedEvent(false, this.diagnosis, this.diagnosisListId));
                break;
            case MULTIPLE_DIAGNOSIS_DIALOG_REFERRAL:
                EventBus.getDefault().post(new MultipleDiagnosisReferralAlertTappedEvent(false, this.referral, this.diagnosisListId));
                break;
        }
    }

    /**
     * The five modes without a case post nothing; they are the same five whose bind(DialogMode)
     * branch hides leftButton. mode must not be null.
     */
    public void handleCancelClick() {
        switch (this.mode){
            case LOG_OUT_DIALOG:
                EventBus.getDefault().post(new LogOutEvent());
                break;
            case CREDENTIAL_DIALOG:
                EventBus.getDefault().post(new MergeCredentialEvent());
                break;
            case ACCOUNT_ALREADY_IN_USE_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case UPDATE_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case SAVE_DIALOG:
                EventBus.getDefault().post(new LeaveWithoutSaveEvent());
                break;
            case LET_START_DIALOG:
                EventBus.getDefault().post(new LetStartDeclineEvent());
                break;
            case DATABASE_ERROR_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case CHALLENGE_ALERT_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case CHANGE_EMAIL_ADDRESS_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case QUESTION_SKIP_DIALOG:
                // The cancel handler posts the forever variant, while handleOkClick posts the
                // one-time skip.
                EventBus.getDefault().post(new QuestionSkipForeverEvent());
                break;
            case DIAGNOSES_DIALOG:
                EventBus.getDefault().post(new DiagnosisDialogCloseEvent());
                break;
            case MULTIPLE_DIAGNOSIS_DIALOG:
                EventBus.getDefault().post(new MultipleDiagnosisAlertTappedEvent(true, this.diagnosis, this.diagnosisListId));
                break;
            case MULTIPLE_DIAGNOSIS_DIALOG_REFERRAL:
                EventBus.getDefault().post(new MultipleDiagnosisReferralAlertTappedEvent(true, this.referral, this.diagnosisListId));
                break;
        }
    }
}
