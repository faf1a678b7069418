/*
 * Shows one ConsentScreenGroupDTO: a title, a header and footer whose inline links are rendered by
 * HyperlinkHandler, and one element view per element, stacked in a container. init runs once the
 * child views are found. It builds the handler from the link regex and split character in string
 * resources, with links bold and in the accent color. bind then creates and binds an element view
 * for each element and fills in the texts.
 */
package eu.tellatro.consent;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.firebase.ui.auth.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.shared.model.ConsentScreenElementDTO;
import eu.tellatro.shared.model.ConsentScreenGroupDTO;

public class ConsentGroupView extends CoreView {

    private static final String TAG = ConsentGroupView.class.getSimpleName();

    protected TextView groupTitle;

    protected TextView groupHeaderText;

    protected TextView groupFooterText;

    protected LinearLayout elementContainer;

    private HyperlinkHandler hyperlinkHandler;

    public ConsentGroupView(Context context) {
        super(context);
    }

    public ConsentGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsentGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ConsentGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void init() {
        // Until this has run the handler is null, and bind hides the header and footer.
        hyperlinkHandler = new HyperlinkHandler.Builder(this.getContext())
                .setRegexPattern(getResources().getString(com.tellatro.patientapp.R.string.Consent_Screen_Regex))
                .setSpecialCharacterToSplitRegex(getResources().getString(com.tellatro.patientapp.R.string.Consent_Screen_Split_Character))
                .isBold(true)
                .setColor(getResources().getColor(com.firebase.ui.auth.R.color.colorAccent))
                .setClickable(true)
                .build();
    }

    public void bind(ConsentScreenGroupDTO consentScreenGroup) {
        if (consentScreenGroup != null) {
            if (consentScreenGroup.getElements() != null) {
                // Element views are appended without clearing the container, so binding a group
                // twice shows its elements twice.
                for (ConsentScreenElementDTO consentScreenElement : consentScreenGroup.getElements()) {
                    // Built through the subclass factory so the element's layout is inflated and
                    // its fields are set before bind uses them.
                    ConsentElementView newConsentElementView = ConsentElementView_.build(this.getContext());
                    newConsentElementView.bind(consentScreenElement);
                    elementContainer.addView(newConsentElementView);
                }
            }

            groupTitle.setText(consentScreenGroup.getTitle() != null ? consentScreenGroup.getTitle() : "");
            groupTitle.setVisibility(TextUtils.isEmpty(groupTitle.getText()) ? View.GONE : View.VISIBLE);

            // An empty or absent header, or no handler yet, hides the view. Otherwise the handler
            // sets the text, converting any links it finds.
            if (consentScreenGroup.getHeaderText() != null && !TextUtils.isEmpty(consentScreenGroup.getHeaderText())
                    && hyperlinkHandler != null) {
                hyperlinkHandler.setText(consentScreenGroup.getHeaderText(), groupHeaderText);
            } else {
                groupHeaderText.setVisibility(View.GONE);
            }

            // Same rule as the header, applied to the footer.
            if (consentScreenGroup.getFooterText() != null && !TextUtils.isEmpty(consentScreenGroup.getFooterText())
                    && hyperlinkHandler != null) {
                hyperlinkHandler.setText(consentScreenGroup.getFooterText(), groupFooterText);
            } else {
                groupFooterText.setVisibility(View.GONE);
            }
        }
    }

}
