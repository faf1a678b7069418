/*
 * Shows one severity row: a title, a severity label with a colour and icon looked up from the
 * severity value, an optional separator line and an optional highlighted background.
 * MeetYourPatientSeverityView_ assigns the view fields after inflation, so bind must run after
 * that.
 */
package eu.tellatro.onboarding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.shared.model.CardDTO;
import eu.tellatro.shared.utils.UiUtils;

public class MeetYourPatientSeverityView extends CoreView {

    LinearLayout root;

    TextView yourPatientSeverityTitleView;

    TextView yourPatientSeverityTagTitleView;

    ImageView yourPatientSeverityTagIconView;

    View separatorLine;

    public MeetYourPatientSeverityView(Context context) {
        super(context);
    }

    public MeetYourPatientSeverityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetYourPatientSeverityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeetYourPatientSeverityView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(String severityTitle, CardDTO.Severity severity, boolean showSeparator, boolean highlight) {

        String title = "";
        int resource = 0;

        yourPatientSeverityTitleView.setText(severityTitle);

        // A null severity clears the label and, with resource left at 0, collapses the icon
        // further down.
        if (severity != null) {
            // The key is built from the enum constant's name, so a constant named LOW looks up
            // Card.Severity.LOW through UiUtils.
            title = getResources().getString(UiUtils.getStringResId(
                    getContext(), "Card.Severity." + severity.name()));

            resource = severity.getIconResId();

            yourPatientSeverityTagTitleView.setTextColor(getResources().getColor(severity.getColorResId()));
        } else {
            yourPatientSeverityTagTitleView.setText("");
        }

        // An empty resolved label keeps the text from an earlier call instead of clearing it.
        if (!title.isEmpty()) {
            yourPatientSeverityTagTitleView.setText(title);
        }

        if (resource != 0) {
            yourPatientSeverityTagIconView.setImageResource(resource);
        } else {
            // With no icon resource, the icon's layout size is set to 0 by 0 so it takes no space.
            yourPatientSeverityTagIconView.getLayoutParams().height = 0;
            yourPatientSeverityTagIconView.getLayoutParams().width = 0;
        }

        if (showSeparator) {
            separatorLine.setVisibility(VISIBLE);
        } else {
            separatorLine.setVisibility(GONE);
        }

        // Only true changes the background. False leaves whatever background the row already has.
        if (highlight) {
            root.setBackgroundColor(getResources().getColor(R.color.card_item_highligth));
        }
    }
}
