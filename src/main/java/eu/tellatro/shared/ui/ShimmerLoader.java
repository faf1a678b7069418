/*
 * Keeps a list of shimmer placeholder layouts and runs them together: startLoading and stopLoading
 * first call the subclass hook, then start or stop the animation on every layout. Subclasses
 * implement onLoading and onLoaded to switch their own views.
 */
package eu.tellatro.shared.ui;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ShimmerLoader {

    List<ShimmerLayout> shimmerLayouts;

    public ShimmerLoader(ShimmerLayout shimmerLayout) {
        shimmerLayouts = new ArrayList<>();
        shimmerLayouts.add(shimmerLayout);
    }

    public ShimmerLoader(List<ShimmerLayout> shimmerLayouts) {
        this.shimmerLayouts = new ArrayList<>();
        // The caller's list itself is kept, replacing the empty one made just above, so later
        // changes the caller makes to it show up here.
        this.shimmerLayouts = shimmerLayouts;
    }

    public void startLoading() {
        onLoading();
        for (ShimmerLayout shimmerLayout : shimmerLayouts) {
            shimmerLayout.startShimmerAnimation();
        }
    }

    public void stopLoading() {
        onLoaded();
        for (ShimmerLayout shimmerLayout : shimmerLayouts) {
            shimmerLayout.stopShimmerAnimation();
        }
    }

    protected abstract void onLoading();

    protected abstract void onLoaded();
}
