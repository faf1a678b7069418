/*
 * Fills a card header with a title, a tag line and an optional tag icon, in two forms. The
 * severity form looks up a localized label, a text colour and an icon from the severity. The
 * plain-tag form shows free text in small grey type with no icon. Either bind can add a highlight
 * background to the root.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.shared.model.CardDTO;
import eu.tellatro.shared.utils.UiUtils;

public class InformationCardHeaderView extends CoreView {
  RelativeLayout root;
  TextView cardTagTitle;
  TextView cardTitle;
  ImageView cardTagIcon;

  public InformationCardHeaderView(Context context) {
    super(context);
  }

  public InformationCardHeaderView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public InformationCardHeaderView(Context context, AttributeSet attributeSet,
      int defaultStyleAttr) {
    super(context, attributeSet, defaultStyleAttr);
  }

  public InformationCardHeaderView(Context context, AttributeSet attributeSet,
      int defaultStyleAttr, int defaultStyleRes) {
    super(context, attributeSet, defaultStyleAttr, defaultStyleRes);
  }

  public void bind(String title, CardDTO.Severity severity, boolean hasHighlight) {
    // Defaults for a null severity: empty tag text, and icon 0, which collapses the icon below.
    String severityText = "";
    int icon = 0;
    if (severity != null) {
      // The label resource is found by name, so a severity whose name() is X needs a string
      // resource named Card.Severity.X.
      severityText = getResources().getString(UiUtils.getStringResId(this.getContext(), "Card.Severity." + severity.name()));
      cardTagTitle.setTextColor(getResources().getColor(severity.getColorResId()));
      icon = severity.getIconResId();
    } else {
      cardTagTitle.setText("");
    }

    cardTitle.setText(title);
    if (severityText != null) {
      cardTagTitle.setText(severityText);

    }
    if (icon != 0) {
      cardTagIcon.setImageResource(icon);
    } else {
      // Zeroing the layout size hides the icon without changing its visibility.
      cardTagIcon.getLayoutParams().height = 0;
      cardTagIcon.getLayoutParams().width = 0;
    }
    if (hasHighlight) {
      root.setBackgroundColor(getResources().getColor(R.color.card_item_highligth));
    }
  }

  public void bind(String title, String tag, boolean hasHighlight) {
    cardTitle.setText(title);
    // A null tag leaves the tag text untouched.
    if (tag != null) {
      cardTagTitle.setText(tag);
      // setTextSize(float) takes scaled pixels, so the tag shows at 13sp.
      cardTagTitle.setTextSize(13);
      cardTagTitle.setTextColor(getResources().getColor(R.color.darker_grey_text));

    }
    cardTagIcon.getLayoutParams().height = 0;
    cardTagIcon.getLayoutParams().width = 0;
    if (hasHighlight) {
      root.setBackgroundColor(getResources().getColor(R.color.card_item_highligth));
    }
  }
}
