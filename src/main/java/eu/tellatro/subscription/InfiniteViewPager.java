/*
 * A ViewPager that sizes its height to its tallest child when the parent leaves the height open.
 * It can also start from a large offset position, so the user can swipe backwards through a
 * looping adapter.
 */
package eu.tellatro.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {

    /**
     * The start position is realCount times this value; for example, 3 pages start at 3000, and
     * since 3000 % 3 == 0 the first page shows, with 3000 positions of room to swipe back.
     */
    private static final int CURRENT_ITEM_MULTIPLIER = 1000;
    private int currentItemIndex;

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);

        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {

            // super has to be called in the beginning so the child views can be initialized.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childMeasuredHeight = child.getMeasuredHeight();
                if (childMeasuredHeight > height) {
                    height = childMeasuredHeight;
                }
            }
            // Children 120 px and 180 px tall give an EXACTLY spec of 180, so the pager wraps its
            // tallest page; an EXACTLY height from the parent skips this block and is used as is.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void enableInfiniteBackSwipe(int realCount) {
        currentItemIndex = realCount * CURRENT_ITEM_MULTIPLIER;
        this.setCurrentItem(currentItemIndex);
    }

    /**
     * Offsets from the start position, so index 2 after enableInfiniteBackSwipe(3) goes to 3002;
     * without that call currentItemIndex is 0 and the index is used directly.
     */
    public void setCurrentItemIndex(int index) {
        this.setCurrentItem(currentItemIndex + index);
    }
}
