package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the MaterialScrollBar letter indicator: a round bubble that {@link DragScrollBar}
 * shows beside itself while dragged, holding the letter of the item scrolled to.
 */
public class AlphabetIndicator extends TextView {
    static final int SIZE_DP = 64;

    public AlphabetIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(Color.parseColor("#757575"));
        setBackground(bubble);
    }
}
