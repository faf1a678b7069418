/*
 * One indicator for a looping pager. When told its page is selected, it marks its image selected
 * and plays a short grow-and-shrink pulse; when deselected, it only clears the selected state. The
 * indicator image is assigned by InfinitePagerView_ after inflation.
 */
package eu.tellatro.subscription;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class InfinitePagerView extends FrameLayout implements InfinitePagerListener {
    private static final int ANIM_TIME = 200;
    /**
     * Peak scale factor of the pulse; with one reversed repeat the image grows to 1.75x over 200
     * ms and returns over another 200 ms, 400 ms in all.
     */
    private static final float ANIM_SCALE = 1.75f;

    protected ImageView indicator;

    public InfinitePagerView(Context context) {
        super(context);
    }

    public InfinitePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfinitePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InfinitePagerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void setIndicatorSelected(boolean selected) {
        if (indicator != null) {
            if (selected) {
                indicator.setSelected(true);
                animateIndicator();
            } else {
                indicator.setSelected(false);
            }
        }
    }

    /**
     * Each single-value holder animates from the image's current scale to ANIM_SCALE, and the
     * reverse repeat brings it back to that starting scale.
     */
    private void animateIndicator() {
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", ANIM_SCALE);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", ANIM_SCALE);
        final ObjectAnimator indicatorAnim = ObjectAnimator.ofPropertyValuesHolder(indicator, scaleX, scaleY);
        indicatorAnim.setDuration(ANIM_TIME);
        indicatorAnim.setRepeatCount(1);
        indicatorAnim.setRepeatMode(ValueAnimator.REVERSE);
        indicatorAnim.start();
    }
}
