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

    protected ChallengeDTO challenge;

    protected void init() {
        progressBar.setVisibility(View.GONE);
        containerRoot.setVisibility(View.VISIBLE);
        if (challenge.getConfirmation()!= null) {
            bindScreen();
        }
    }

    private void bindScreen() {
        boolean screenTitle = ((challenge.getConfirmation().getScreenTitle() == null)||challenge.getConfirmation().getScreenTitle().isEmpty());
        String temp = "";
        if (!screenTitle) {
            temp = challenge.getConfirmation().getScreenTitle();
        }
        getSupportActionBar().setTitle(temp);
        boolean confirmationTitle = ((challenge.getConfirmation().getTitle() == null)||challenge.getConfirmation().getTitle().isEmpty());
        String confirmation_titleText = "";
        if (!confirmationTitle) {
            confirmation_titleText = challenge.getConfirmation().getTitle();
        }
        confirmationTitleTextView.setText(confirmation_titleText);
        boolean confirmationText = ((challenge.getConfirmation().getText() == null)||challenge.getConfirmation().getText().isEmpty());
        String confirmation_text = "";
        if (!confirmationText) {
            confirmation_text = challenge.getConfirmation().getText();
        }
        confirmationTextTextView.setText(confirmation_text);
        boolean confirmationLinkText = ((challenge.getConfirmation().getExternalUriText() == null)||challenge.getConfirmation().getExternalUriText().isEmpty());
        String link = "";
        if (!confirmationLinkText) {
            link = challenge.getConfirmation().getExternalUriText();
        }
        confirmationLinkButton.setText(link);
        if (link.isEmpty()) {
            confirmationLinkButton.setVisibility(View.GONE);
        } else {
            confirmationLinkButton.setVisibility(View.VISIBLE);
        }
        boolean applyTitle = ((challenge.getConfirmation().getOkText() == null)||challenge.getConfirmation().getOkText().isEmpty());
        String okText = "Accept";
        if (!applyTitle) {
            okText = challenge.getConfirmation().getOkText();
        }
        confirmationOkButton.setText(okText);
        boolean cancelTitle = ((challenge.getConfirmation().getCancelText() == null)||challenge.getConfirmation().getCancelText().isEmpty());
        String Cancel = "Cancel";
        if (!cancelTitle) {
            Cancel = challenge.getConfirmation().getCancelText();
        }
        confirmationCancelButton.setText(Cancel);
        boolean imgName = ((challenge.getConfirmation().getImageUri() == null)||challenge.getConfirmation().getImageUri().isEmpty());
        String src = "ic_default_confirmation_icon";
        if (!imgName) {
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
        boolean uri = ((challenge.getConfirmation().getExternalUri() == null)||challenge.getConfirmation().getExternalUri().isEmpty());
        String externalUri = "";
        if (!uri) {
            externalUri = challenge.getConfirmation().getExternalUri();
        }
        WebViewActivity_.intent(this).url(externalUri).title("TellaTro Patient").start();
    }

    protected void confirmationOkButtonClick() {
        setResult(ChallengesFragment.CONFIRMATION_ACTIVITY_REQUEST_CODE);
        finish();
    }

    protected void confirmationCancelButtonClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
