package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import eu.tellatro.core.CoreView;
import eu.tellatro.shared.model.NumericalParameterCardItemDTO;
import eu.tellatro.shared.model.ValueWithRangeNumberDTO;

/**
 * Shows one numerical parameter as a card: a header row followed by one range bar per value, all
 * stacked in nominalCardContainer.
 */
public class NumericalCardView extends CoreView {

    /**
     * Assigned by the NumericalCardView_ subclass after its layout is inflated, and null before
     * that.
     */
    LinearLayout nominalCardContainer;

    public NumericalCardView(Context context) {
        super(context);
    }

    public NumericalCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumericalCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NumericalCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(NumericalParameterCardItemDTO dto) {
        // Clears earlier children so that binding the same view again replaces the rows instead of
        // appending to them.
        nominalCardContainer.removeAllViews();

        InformationCardHeaderView view = InformationCardHeaderView_.build(getContext());
        // The header's unit comes from the first value, so dto must hold at least one value.
        view.bind(dto.getDisplayName(),dto.getValues().get(0).getUnit(), dto.isHighlighted());
        nominalCardContainer.addView(view);

        for (ValueWithRangeNumberDTO value : dto.getValues()) {
            NumericalRange range = NumericalRange_.build(getContext(),value,dto.isPositive());
            nominalCardContainer.addView(range);
        }

    }
}
