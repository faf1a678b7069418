/*
 * Binds InfinitePagerView to its inflated layout. Each constructor registers the instance with its
 * own view-change notifier. The first onFinishInflate inflates view_infinite_pager_indicator as
 * children of this view and fires that notifier, which sets the indicator image field. The build
 * factories call onFinishInflate directly; InfiniteViewPagerWithIndicator creates one indicator
 * per page through them, so each indicator can be selected as soon as it is added.
 */
package eu.tellatro.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfinitePagerView_
    extends InfinitePagerView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Makes inflation and notification happen once even if onFinishInflate is called more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    public InfinitePagerView_(Context context) {
        super(context);
        init_();
    }

    public InfinitePagerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public InfinitePagerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public InfinitePagerView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Returns an indicator whose image is already bound, so callers need no separate inflation
     * step.
     */
    public static InfinitePagerView build(Context context) {
        InfinitePagerView_ instance = new InfinitePagerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static InfinitePagerView build(Context context, AttributeSet attrs) {
        InfinitePagerView_ instance = new InfinitePagerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static InfinitePagerView build(Context context, AttributeSet attrs, int defStyleAttr) {
        InfinitePagerView_ instance = new InfinitePagerView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static InfinitePagerView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        InfinitePagerView_ instance = new InfinitePagerView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_infinite_pager_indicator, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate is called each time, after binding.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration is done under a temporarily swapped-in notifier, so this listener is
        // attached to onViewChangedNotifier_, the one that onFinishInflate fires; the previous
        // global notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up inside this view's own hierarchy.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once after inflation. Until then setIndicatorSelected does nothing.
        indicator = (ImageView) hasViews.internalFindViewById(R.id.indicator);
    }

}
