/*
 * Gives each fragment an EventBus registration that lasts from onCreate to onDetach, plus an
 * optional keyboard-visibility detector. setKeyboardVisibilityListener attaches a global layout
 * listener to the activity's root content view and keeps it in a field. onDetach removes that same
 * listener, then unregisters from the bus. The detector needs the fragment to be attached and the
 * activity's content view to be set, because both setup and removal look up the first child of the
 * content frame.
 */
package eu.tellatro.core;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import eu.tellatro.shared.controller.OnKeyboardVisibilityListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Core Fragment class
 */
public class CoreFragment extends Fragment implements OnKeyboardVisibilityListener {

    /**
     * Null until setKeyboardVisibilityListener runs. Only one listener is tracked, so a second
     * setup call replaces the reference, and only the newer listener is removed later.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration succeeds because the class declares a @Subscribe method (onCoreEvent),
        // which greenrobot EventBus requires of every subscriber.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregister the global layout listener if there is one and unregister EventBus
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Only fragments that installed a keyboard detector have anything to remove.
        if (null != onGlobalLayoutListener) {
            removeKeyboardVisibilityListener();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives core events posted on the EventBus
     */
    @Subscribe
    public void onCoreEvent(CoreEvent coreEvent) {
    }

    /**
     * Detects keyboard visibility by comparing the root view height with the visible display frame
     */
    protected void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // The first child of the content frame is the layout passed to setContentView, so this
        // runs only after the activity has set its content view.
        final View parentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // On API 21 and above, 48 dp is added to the 100 dp threshold, giving 148 dp.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                // Worked example: at density 2.0, 148 dp becomes 296 px. If the root view is 1920
                // px tall and the visible frame runs from 0 to 1200, the difference of 720 is at
                // least 296, so the keyboard counts as shown.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                boolean isShown = parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;

                // alreadyOpen starts false, so layouts with the keyboard hidden never notify. Only
                // a real change of state reaches the listener.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                // The passed listener is notified of the change.
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Looks up the same root child as setup did, so the listener is removed from the view tree it
     * was added to.
     */
    private void removeKeyboardVisibilityListener() {
        final View parentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only logs here. Because CoreFragment is itself a listener, a subclass can pass this to
        // setKeyboardVisibilityListener and override this method.
        Log.d("KeyboardVisibility", visible ? "Keyboard is active" : "Keyboard is Inactive");
    }
}
