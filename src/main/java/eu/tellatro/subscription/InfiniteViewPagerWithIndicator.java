/*
 * Combines an InfiniteViewPager with a row of page indicators. bind sets the adapter, optionally
 * moves the pager to its back-swipe start position, and builds one InfinitePagerView_ per real
 * page. A page-change listener then selects the indicator at position modulo the real count and
 * deselects the rest. The three view fields are null until InfiniteViewPagerWithIndicator_ binds
 * them after inflation, so bind must come after that.
 */
package eu.tellatro.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class InfiniteViewPagerWithIndicator extends FrameLayout {
    /**
     * Offscreen page limit, used only when there are more than two real pages; with two pages the
     * pager keeps its default.
     */
    private static final int PAGE_LIMIT = 2;

    protected RelativeLayout viewPagerContainer;
    protected InfiniteViewPager infiniteViewPager;
    protected LinearLayout indicatorContainer;

    private List<InfinitePagerListener> indicators;

    public InfiniteViewPagerWithIndicator(Context context) {
        super(context);
    }

    public InfiniteViewPagerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteViewPagerWithIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InfiniteViewPagerWithIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(LoopingPagerAdapter adapter, boolean canScrollLeft) {
        if (infiniteViewPager != null && adapter != null) {
            // With one real page the indicator row is hidden, though one indicator is still
            // created in setIndicator.
            if (adapter.getRealCount() > PAGE_LIMIT) {
                infiniteViewPager.setOffscreenPageLimit(PAGE_LIMIT);
            } else if (adapter.getRealCount() == 1) {
                indicatorContainer.setVisibility(GONE);
            }
            // The adapter goes in before the back-swipe jump, because ViewPager ignores
            // setCurrentItem while it has no adapter.
            infiniteViewPager.setAdapter(adapter.getPagerAdapter());
            if (canScrollLeft) {
                enableInfiniteBackSwipe(adapter);
            }
            setIndicator(adapter);
        }
    }

    /**
     * The index is relative to the back-swipe start position set in bind; infiniteViewPager is not
     * null-checked here, so this needs a bound view.
     */
    public void setCurrentItem(int index) {
        infiniteViewPager.setCurrentItemIndex(index);
    }

    private void enableInfiniteBackSwipe(LoopingPagerAdapter adapter) {
        infiniteViewPager.enableInfiniteBackSwipe(adapter.getRealCount());
    }

    private void setIndicator(LoopingPagerAdapter adapter) {
        // Each call replaces the list but adds realCount new indicator views and another page
        // listener without removing earlier ones.
        indicators = new ArrayList<>();
        View childAt;
        for (int i = 0; i < adapter.getRealCount(); i++) {
            childAt = InfinitePagerView_.build(getContext());
            indicatorContainer.addView(childAt);
            if (childAt instanceof InfinitePagerListener) {
                indicators.add((InfinitePagerListener) childAt);
            }
            indicators.get(0).setIndicatorSelected(true);
        }

        infiniteViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("Pager", "onPageScrolled: ");
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("Pager", "onPageScrolled: ");
                // With 3 real pages and position 3004, 3004 % 3 is 1, so the second indicator
                // pulses and the others are cleared; this matches the adapter's page because the
                // start position is a multiple of the real count.
                final int nextIndex = position % adapter.getRealCount();
                for (int i = 0; i < indicators.size(); i++) {
                    if (i == nextIndex) {
                        indicators.get(i).setIndicatorSelected(true);
                    } else {
                        indicators.get(i).setIndicatorSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("Pager", "onPageScrolled: ");
            }
        });

    }
}
