/*
 * Adds view binding to CircleIconView. Every constructor registers the instance as a view-change
 * listener. The first onFinishInflate inflates view_circle_icon into the view and then notifies
 * that listener, whose onViewChanged looks up icon and root and calls init(). The static build
 * methods construct an instance and call onFinishInflate themselves, so views created in code are
 * bound before they are returned; views inflated from XML get the same call from the framework.
 */
package eu.tellatro.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CircleIconView_
    extends CircleIconView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against inflating the layout twice if onFinishInflate is reached more than once.
     */
    private boolean alreadyInflated_ = false;

    public CircleIconView_(Context context) {
        super(context);
        init_();
    }

    public CircleIconView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CircleIconView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public CircleIconView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static CircleIconView build(Context context) {
        CircleIconView_ instance = new CircleIconView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static CircleIconView build(Context context, AttributeSet attrs) {
        CircleIconView_ instance = new CircleIconView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CircleIconView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CircleIconView_ instance = new CircleIconView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static CircleIconView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        CircleIconView_ instance = new CircleIconView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_circle_icon, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the child views and fields are in
        // place.
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier as the current one only long enough to register this
        // view with it, then restores the previous notifier, so the registration lands on
        // onViewChangedNotifier_ and any outer notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from notifyViewChanged after inflation; the casts assume the layout gives these ids
        // an ImageView and a FrameLayout.
        icon = (ImageView) hasViews.internalFindViewById(com.onesignal.R.id.icon);
        root = (FrameLayout) hasViews.internalFindViewById(R.id.root);
        init();
    }

}
