/*
 * Exposes the number of distinct pages behind a looping pager, together with the PagerAdapter that
 * serves them.
 */
package eu.tellatro.subscription;

import androidx.viewpager.widget.PagerAdapter;

public interface LoopingPagerAdapter {
    int getRealCount();

    PagerAdapter getPagerAdapter();
}
