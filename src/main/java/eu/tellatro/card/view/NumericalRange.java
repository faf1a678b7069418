/*
 * Draws one measured value against its normal range. A bar spans the drawn range, a coloured
 * segment marks the normal range, min and max labels sit at the segment's ends, and a marker is
 * centred over the current value. init fills the texts and colours once the child views are bound,
 * then registers one-shot layout listeners. The bar listener computes pixels per unit and the left
 * margin, which the container and label listeners then use to place their views. In the position
 * calculations, null range bounds and a null current value count as 0.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.shared.model.ValueWithRangeNumberDTO;

import java.text.DecimalFormat;

public class NumericalRange extends CoreView {


    /**
     * Range bounds and current value copied from the DTO; any of them may be null.
     */
    private Double minDrawnRange;
    private Double maxDrawnRange;
    private Double minNormalRange;
    private Double maxNormalRange;
    private Double currentValue;
    private String unit;
    private boolean isPositive;
    /**
     * Measured size of rangeBarWithValue in pixels, read before its layout params are replaced.
     */
    private int barWidth;
    private int barHeight;
    /**
     * Pixels per unit of the drawn range, set in bindBarView; it must be set before bindContainer
     * multiplies by it.
     */
    private Double pixelUnit;
    /**
     * The bar's left margin in pixels, used as the horizontal origin for the marker and both
     * labels.
     */
    private Integer extraMargin;

    /**
     * Pixel insets of the normal segment from the bar's left and right ends, read by the label
     * listeners.
     */
    private int marginForMinValue;
    private int marginForMaxValue;



    View rangeBar;

    View rangeBarWithValue;


    TextView minValue;

    TextView maxValue;

    RelativeLayout actualValueContainer;

    TextView actualValue;

    View actualValueIndicator;

    View numericalMarkedItem;

    protected NumericalRange(Context context) {
        super(context);
    }

    protected NumericalRange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected NumericalRange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected NumericalRange(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Copies the DTO values before any child view exists; the subclass's inflation then calls
     * init, which reads them.
     */
    public NumericalRange(Context context, ValueWithRangeNumberDTO dto, boolean isPositive) {
        super(context);
        this.minDrawnRange = dto.getMinDrawnRange();
        this.maxDrawnRange = dto.getMaxDrawnRange();
        this.minNormalRange = dto.getMinNormalRange();
        this.maxNormalRange = dto.getMaxNormalRange();
        this.currentValue = dto.getCurrentValue();
        this.unit = dto.getUnit();
        this.isPositive = isPositive;
    }

    void init() {
        if (currentValue != null) {
            // One decimal place, so 5 shows as "5.0" and 7.26 as "7.3".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            actualValue.setText(String.valueOf(decimalFormat.format(currentValue)));
        }
        else
            actualValue.setVisibility(View.GONE);

        if (maxNormalRange != null) {
            // Normal bounds are printed by Double.toString, so 120 appears as "120.0".
            maxValue.setText(String.valueOf(maxNormalRange));
        }
        else
            maxValue.setVisibility(View.GONE);


        if (minNormalRange != null) {
            minValue.setText(String.valueOf(minNormalRange));
        }
        else
            minValue.setVisibility(View.GONE);


        // setCurrentColor may hide a label that was just filled when its normal bound lies outside
        // the drawn range.
        setCurrentColor();
        setViewTreeObservers();
    }

    private void setViewTreeObservers() {
        // Each listener removes itself on its first call, so positions are computed once, from the
        // first measured sizes.
        rangeBarWithValue.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rangeBarWithValue.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                barWidth = rangeBarWithValue.getMeasuredWidth();
                barHeight = rangeBarWithValue.getMeasuredHeight();

                ViewGroup.MarginLayoutParams barParams = (ViewGroup.MarginLayoutParams) rangeBarWithValue.getLayoutParams();
                int paddingLeft = barParams.leftMargin;
                int paddingRight = barParams.rightMargin;
                int paddingTop = barParams.topMargin;
                int paddingBottom = barParams.bottomMargin;

                extraMargin = paddingLeft;

                bindBarView(paddingLeft, paddingRight, paddingTop, paddingBottom);
            }
        });

        actualValueContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                actualValueContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int actualValueWidth = actualValueContainer.getMeasuredWidth();

                ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) actualValueContainer.getLayoutParams();
                int paddingTop = containerParams.topMargin;

                bindContainer(actualValueWidth, paddingTop);
            }
        });

        minValue.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                minValue.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int minValueWidth = minValue.getMeasuredWidth();
                int minValueHeight = minValue.getMeasuredHeight();

                bindMinValues(minValueWidth, minValueHeight);
            }
        });

        maxValue.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                maxValue.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int maxValueWidth = maxValue.getMeasuredWidth();
                int maxValueHeight = maxValue.getMeasuredHeight();
                // The min label's width is read here as well, so the max label can be shifted
                // clear of it.
                int minValueWidth = minValue.getMeasuredWidth();

                bindMaxValues(maxValueWidth, maxValueHeight, minValueWidth);
            }
        });
    }

    private void setCurrentColor() {
        // Hides the min label when the normal minimum lies below the drawn minimum, for example
        // normal 2 and drawn 5. The max label is hidden the same way when the normal maximum
        // exceeds the drawn maximum.
        if ((minNormalRange == null
                ? 0
                : minNormalRange) < (minDrawnRange == null ? 0 : minDrawnRange))
            minValue.setVisibility(View.GONE);

        if ((maxNormalRange == null
                ? 0
                : maxNormalRange) > (maxDrawnRange == null ? 0 : maxDrawnRange))
            maxValue.setVisibility(View.GONE);

        // isPositive gives red text and a red indicator with the marked item shown; otherwise both
        // are green and the marked item is hidden.
        if (isPositive) {
            actualValue.setTextColor(getResources().getColor(R.color.red));
            actualValueIndicator.setBackgroundColor(getResources().getColor(R.color.red));
            numericalMarkedItem.setVisibility(VISIBLE);
        } else {
            actualValue.setTextColor(getResources().getColor(R.color.green));
            actualValueIndicator.setBackgroundColor(getResources().getColor(R.color.green));
            numericalMarkedItem.setVisibility(GONE);
        }
    }



    private void bindBarView(int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        // Example: a 300 px bar drawing 0 to 150 gives 2 px per unit.
        double unit = (double)barWidth / ((maxDrawnRange== null? 0 : maxDrawnRange) - ((minDrawnRange==null? 0 : minDrawnRange)));
        pixelUnit = unit;

        // Left inset of the normal segment. A normal minimum of 30 gives (30 - 0) * 2 = 60 px, and
        // the inset drops to 0 when the bound is null or below the drawn minimum.
        Double minMargin = ((minNormalRange==null? 0: minNormalRange) - ((minDrawnRange==null? 0: minDrawnRange)))*pixelUnit;

        if (minMargin >= 0 && minNormalRange != null)
            minMargin = minMargin;
        else
            minMargin = 0.0;
        marginForMinValue = minMargin.intValue();

        // Right inset, measured back from the drawn maximum: a normal maximum of 120 gives (150 -
        // 120) * 2 = 60 px. A normal maximum of exactly 0 makes the inset the whole bar width, and
        // a null or too large bound makes it 0.
        Double maxMargin = ((maxDrawnRange==null?0:maxDrawnRange) - (maxNormalRange == null ? 0 : maxNormalRange))*pixelUnit;
        if (maxMargin >= 0 && maxNormalRange != null)
            if((maxNormalRange==null?0:maxNormalRange)==0)
            maxMargin = (double)barWidth;
            else
            maxMargin = maxMargin;
        else
            maxMargin = 0.0;
        marginForMaxValue = maxMargin.intValue();


        // The segment keeps the bar's height and spans what is left after both insets, 300 - 60 -
        // 60 = 180 px in the example; Math.max keeps the width from going negative.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.max(0, barWidth - minMargin.intValue() - maxMargin.intValue()),barHeight);
        // The bar's own margins are added back because these new params replace the old ones.
        params.setMargins(minMargin.intValue() + paddingLeft,paddingTop, maxMargin.intValue() + paddingRight, paddingBottom);
        rangeBarWithValue.setLayoutParams(params);
    }

    public void bindContainer(int actualValueWidth, int paddingTop) {
        // Centres the marker over the value. With value 75, drawn minimum 0, 2 px per unit, a 16
        // px bar margin and a 40 px container, the left margin is 75 * 2 + 16 - 20 = 146 px.
        Double leftMargin;

        // When the value and the drawn minimum are both 0, the marker is centred on the bar's left
        // edge without using pixelUnit.
        if((currentValue==null?0:currentValue)==0 && (minDrawnRange==null?0:minDrawnRange)==0)
             leftMargin = extraMargin - (double)actualValueWidth / 2;
        else
            leftMargin = ((currentValue==null?0:currentValue) - (minDrawnRange == null ? 0 : minDrawnRange)) * pixelUnit  + extraMargin - actualValueWidth / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin.intValue(), paddingTop, 0, 0);
        actualValueContainer.setLayoutParams(params);
    }

    public void bindMinValues(int minValueWidth, int minValueHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(minValueWidth, minValueHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.LEFT_OF, maxValue.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Centres the min label on the segment's left end: 16 + 60 - 40 / 2 = 56 px in the running
        // example.
        params.setMargins(extraMargin + marginForMinValue - minValueWidth / 2, 0, 0, 0);
        minValue.setLayoutParams(params);
    }

    /**
     * The third parameter is the min label's width in pixels and hides the minValue field inside
     * this method.
     */
    public void bindMaxValues(int maxValueWidth, int maxValueHeight,int minValue) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxValueWidth, maxValueHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // When the normal segment (180 px in the example) is wider than the min label, the max
        // label is centred on the segment's right end with a right margin of 16 + 60 - 20 = 56 px.
        // Otherwise the margin shrinks by the min label's width, which moves the max label right,
        // away from the min label.
        if((barWidth - (marginForMaxValue+marginForMinValue))>minValue)
            params.setMargins(0, 0, extraMargin + marginForMaxValue - maxValueWidth / 2, 0);
        else
            params.setMargins(0, 0, extraMargin + marginForMaxValue - maxValueWidth / 2 - minValue, 0);
        maxValue.setLayoutParams(params);
    }
}
