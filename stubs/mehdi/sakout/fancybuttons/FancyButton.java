package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the FancyButtons button, which no registry here serves: a clickable row of an
 * optional icon and a text on a rounded background, with its own colours when pressed and when
 * disabled. From the layout it reads android:text, android:textColor, android:textSize,
 * android:drawableLeft (the icon) and a colour android:background (the background colour).
 */
public class FancyButton extends LinearLayout {
    /** Sorted by attribute id, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text,
            android.R.attr.drawableLeft};
    private static final int ATTR_TEXT_SIZE = 0;
    private static final int ATTR_TEXT_COLOR = 1;
    private static final int ATTR_TEXT = 2;
    private static final int ATTR_DRAWABLE_LEFT = 3;

    private final TextView textView;
    private int backgroundColor = Color.parseColor("#616161");
    private Integer focusBackgroundColor;
    private int disableBackgroundColor = Color.parseColor("#BDBDBD");
    private int disableBorderColor = Color.TRANSPARENT;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        if (getBackground() instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) getBackground()).getColor();
        }

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // This stub reads only these android: attributes; the library's own fancy:fb_ attributes,
        // such as fb_text, fb_defaultColor and fb_radius, are not read here.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        textView.setText(a.getText(ATTR_TEXT));
        textView.setTextColor(a.getColor(ATTR_TEXT_COLOR, Color.WHITE));
        if (a.hasValue(ATTR_TEXT_SIZE)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(ATTR_TEXT_SIZE, 0));
        }
        Drawable icon = a.getDrawable(ATTR_DRAWABLE_LEFT);
        a.recycle();

        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            iconView.setPadding(0, 0, dp(8), 0);
            addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateBackground();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateBackground();
    }

    public void setFocusBackgroundColor(int color) {
        focusBackgroundColor = color;
        updateBackground();
    }

    public void setDisableBackgroundColor(int color) {
        disableBackgroundColor = color;
        updateBackground();
    }

    public void setDisableBorderColor(int color) {
        disableBorderColor = color;
        updateBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(disableBackgroundColor, disableBorderColor));
        background.addState(new int[]{android.R.attr.state_pressed},
                shape(focusBackgroundColor != null ? focusBackgroundColor : backgroundColor, Color.TRANSPARENT));
        background.addState(new int[]{}, shape(backgroundColor, Color.TRANSPARENT));
        setBackground(background);
    }

    private GradientDrawable shape(int color, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // The corner radius is fixed at 4dp and the stroke at 2dp in this stub, while the library
        // takes them from fb_radius and fb_borderWidth or from setRadius and setBorderWidth.
        shape.setCornerRadius(dp(4));
        shape.setStroke(dp(2), strokeColor);
        return shape;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
