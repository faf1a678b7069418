/*
 * Concrete subclass that inflates view_profile_image into itself and wires the profileImage field.
 * Each constructor registers this view as a listener on its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and notifies, and onViewChanged then looks up
 * profileImage. Views created in code must go through the build methods, because only those
 * methods call onFinishInflate for them.
 */
package eu.tellatro.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileImageView_ extends ProfileImageView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout a second time if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier. It holds only this view as a listener and is fired once, after
     * inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileImageView_(Context context) {
        super(context);
        init_();
    }

    public ProfileImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileImageView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view created in code never gets onFinishInflate from the framework, so the call is made
     * here before the view is returned.
     */
    public static ProfileImageView build(Context context) {
        ProfileImageView_ instance = new ProfileImageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The first call adds the layout's children to this view and fires onViewChanged. Later
        // calls skip straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_profile_image, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily swaps in this instance's notifier so that the static registration attaches
        // to it, then restores the previous notifier so an enclosing registration is not
        // disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's expected type must match the view found under
        // that id.
        return (T) findViewById(id);
    }

    /**
     * Same as the single-argument build, for construction with XML attributes.
     */
    public static ProfileImageView build(Context context, AttributeSet attrs) {
        ProfileImageView_ instance = new ProfileImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileImageView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ProfileImageView_ instance = new ProfileImageView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation and fills profileImage from the inflated layout. It is null if the
        // layout has no R.id.profileImage view.
        profileImage = (RoundedImageView) hasViews.internalFindViewById(R.id.profileImage);
    }

}
