/*
 * Shows a block of description text inside a card, optionally on a highlight background. Its text
 * and root fields are set by InformationCardDescriptionView_ after inflation, so bind() must be
 * called only after that.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;

public class InformationCardDescriptionView extends CoreView {
  TextView informationCardDescription;
  LinearLayout root;

  public InformationCardDescriptionView(Context context) {
    super(context);
  }

  public InformationCardDescriptionView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public InformationCardDescriptionView(Context context, AttributeSet attributeSet,
      int defaultStyleAttr) {
    super(context, attributeSet, defaultStyleAttr);
  }

  public InformationCardDescriptionView(Context context, AttributeSet attributeSet,
      int defaultStyleAttr, int defaultStyleRes) {
    super(context, attributeSet, defaultStyleAttr, defaultStyleRes);
  }

  public void bind(String description, boolean isHighlighted) {
    informationCardDescription.setText(description);
    // Highlighting only adds a background; passing false leaves whatever background the root
    // already has.
    if (isHighlighted) {
      root.setBackgroundColor(getResources().getColor(R.color.card_item_highligth));
    }
  }
}
