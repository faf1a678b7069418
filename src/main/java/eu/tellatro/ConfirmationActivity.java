/*
 * Shows a confirmation screen built from a challenge's confirmation data and reports the user's
 * choice to the caller as the activity result. init() requires challenge and all the view fields
 * to be assigned beforehand, since it uses them without checks. It hides the progress bar, shows
 * the content, and binds only when a confirmation is present. bindScreen fills the action bar
 * title, texts, button labels and image, with a fallback for each missing or empty value. The
 * three click handlers open the external link or finish with an ok or cancel result.
 */
package eu.tellatro;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.main.fragment.ChallengesFragment;
import eu.tellatro.main.model.ChallengeDTO;

import mehdi.sakout.fancybuttons.FancyButton;

public class ConfirmationActivity
    extends CoreActivity
{

    ImageView confirmationImageView;

    FancyButton confirmationLinkButton;

    FancyButton confirmationOkButton;

    FancyButton confirmationCancelButton;

    TextView confirmationTitleTextView;

    TextView confirmationTextTextView;

    RelativeLayout containerRoot;

    ProgressBar progressBar;

    /**
     * Must be non-null before init(). Only getConfirmation() is null-checked, and only once, in
     * init().
     */
    protected ChallengeDTO challenge;

    /**
     * A null confirmation still shows the content, with the layout's own default texts and image.
     */
    protected void init() {
        progressBar.setVisibility(View.GONE);
        containerRoot.setVisibility(View.VISIBLE);
        if (challenge.getConfirmation()!= null) {
            bindScreen();
        }
    }

    private void bindScreen() {
        // Null and empty are treated alike. A title of null or "" both give an empty action bar
        // title.
        boolean screenTitleMissing = ((challenge.getConfirmation().getScreenTitle() == null)||challenge.getConfirmation().getScreenTitle().isEmpty());
        String screenTitleText = "";
        if (!screenTitleMissing) {
            screenTitleText = challenge.getConfirmation().getScreenTitle();
        }
        getSupportActionBar().setTitle(screenTitleText);
        boolean confirmationTitleMissing = ((challenge.getConfirmation().getTitle() == null)||challenge.getConfirmation().getTitle().isEmpty());
        String confirmation_titleText = "";
        if (!confirmationTitleMissing) {
            confirmation_titleText = challenge.getConfirmation().getTitle();
        }
        confirmationTitleTextView.setText(confirmation_titleText);
        boolean confirmationTextMissing = ((challenge.getConfirmation().getText() == null)||challenge.getConfirmation().getText().isEmpty());
        String confirmation_text = "";
        if (!confirmationTextMissing) {
            confirmation_text = challenge.getConfirmation().getText();
        }
        confirmationTextTextView.setText(confirmation_text);
        boolean confirmationLinkTextMissing = ((challenge.getConfirmation().getExternalUriText() == null)||challenge.getConfirmation().getExternalUriText().isEmpty());
        String link = "";
        if (!confirmationLinkTextMissing) {
            link = challenge.getConfirmation().getExternalUriText();
        }
        confirmationLinkButton.setText(link);
        // Whether the link button shows depends only on its label. A confirmation with a URI but
        // no link text hides the button.
        if (link.isEmpty()) {
            confirmationLinkButton.setVisibility(View.GONE);
        } else {
            confirmationLinkButton.setVisibility(View.VISIBLE);
        }
        boolean okTextMissing = ((challenge.getConfirmation().getOkText() == null)||challenge.getConfirmation().getOkText().isEmpty());
        // Default button labels used when okText or cancelText is null or empty.
        String okText = "Accept";
        if (!okTextMissing) {
            okText = challenge.getConfirmation().getOkText();
        }
        confirmationOkButton.setText(okText);
        boolean cancelTextMissing = ((challenge.getConfirmation().getCancelText() == null)||challenge.getConfirmation().getCancelText().isEmpty());
        String cancelText = "Cancel";
        if (!cancelTextMissing) {
            cancelText = challenge.getConfirmation().getCancelText();
        }
        confirmationCancelButton.setText(cancelText);
        boolean imageNameMissing = ((challenge.getConfirmation().getImageUri() == null)||challenge.getConfirmation().getImageUri().isEmpty());
        // imageUri is treated as a drawable resource name in this package. For example, a name
        // that matches no resource gives id 0, and the default icon's id is used instead.
        String src = "ic_default_confirmation_icon";
        if (!imageNameMissing) {
            src = challenge.getConfirmation().getImageUri();
        }
        int imgId = getResources().getIdentifier(src,"drawable", getPackageName());
        if (imgId == 0) {
            imgId = getResources().getIdentifier("ic_default_confirmation_icon","drawable", getPackageName());
        }
        Drawable img = getResources().getDrawable(imgId);
        confirmationImageView.setImageDrawable(img);
        progressBar.setVisibility(View.GONE);
        containerRoot.setVisibility(View.VISIBLE);
    }

    protected void confirmationLinkButtonClick() {
        // With no external URI, the web view is opened with an empty url.
        boolean externalUriMissing = ((challenge.getConfirmation().getExternalUri() == null)||challenge.getConfirmation().getExternalUri().isEmpty());
        String externalUri = "";
        if (!externalUriMissing) {
            externalUri = challenge.getConfirmation().getExternalUri();
        }
        WebViewActivity_.intent(this).url(externalUri).title("TellaTro Patient").start();
    }

    protected void confirmationOkButtonClick() {
        // The caller receives CONFIRMATION_ACTIVITY_REQUEST_CODE as the result code, so any check
        // for acceptance must compare against that constant.
        setResult(ChallengesFragment.CONFIRMATION_ACTIVITY_REQUEST_CODE);
        finish();
    }

    protected void confirmationCancelButtonClick() {
        // RESULT_CANCELED is also the result when the screen is closed with back, so the caller
        // cannot tell the two apart.
        setResult(RESULT_CANCELED);
        finish();
    }

}
