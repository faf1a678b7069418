/*
 * FrameLayout base for custom views, with each constructor passed unchanged to the matching
 * FrameLayout constructor, so the view can be built in code or inflated from XML with attributes
 * and a style.
 */
package eu.tellatro.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Core View class. Each `_` subclass inflates its layout into this frame.
 */
public class CoreView extends FrameLayout {

    public CoreView(Context context) {
        super(context);
    }

    public CoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout has this four-argument form only from API level 21.
     */
    public CoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
