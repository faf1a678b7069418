package eu.tellatro.shared.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fade-in helpers for views; every method is static.
 */
public class AnimationUtils {

    /**
     * Builds, without starting, an animator that shows the view and takes its alpha from 0 to 1.
     */
    public static ObjectAnimator buildAlphaFadeInAnimation(final View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * Starts the animator from buildAlphaFadeInAnimation, so the view's alpha ends at 1.
     */
    public static void alphaFadeInAnimation(View view, long duration) {
        buildAlphaFadeInAnimation(view, duration).start();
    }

    /**
     * Fades the view in with a view animation, which leaves its alpha property unchanged.
     */
    public static void fadeInAnimation(View view, long duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
