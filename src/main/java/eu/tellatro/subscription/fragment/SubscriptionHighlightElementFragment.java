/*
 * Renders one highlight element. init builds a HyperlinkHandler from two string resources, a
 * pattern and a split character, styled bold, clickable and in the accent color. Only when both
 * text views and the model are present does it set the title's text and color and hand the model's
 * text to the handler for the description view.
 */
package eu.tellatro.subscription.fragment;

import android.widget.TextView;

import com.firebase.ui.auth.R;

import eu.tellatro.consent.HyperlinkHandler;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.shared.model.SubscriptionScreenHighlightElementDTO;

public class SubscriptionHighlightElementFragment extends CoreFragment {

    protected SubscriptionScreenHighlightElementDTO model;

    protected TextView title;

    protected TextView descriptionTextView;

    private HyperlinkHandler hyperlinkHandler;

    protected void init() {

        hyperlinkHandler = new HyperlinkHandler.Builder(getContext())
                .setRegexPattern(getResources().getString(com.tellatro.patientapp.R.string.Consent_Screen_Regex))
                .setSpecialCharacterToSplitRegex(getResources().getString(com.tellatro.patientapp.R.string.Consent_Screen_Split_Character))
                .isBold(true)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setClickable(true)
                .build();

        if (title != null && descriptionTextView != null && model != null) {
            title.setText(model.getTitle().getText());

            // The title carries a color resource id, which is resolved here to an actual color
            // through the resources.
            title.setTextColor(getResources().getColor(model.getTitle().getColor().getColorResId()));
            hyperlinkHandler.setText(model.getText(), descriptionTextView);
        }
    }
}
