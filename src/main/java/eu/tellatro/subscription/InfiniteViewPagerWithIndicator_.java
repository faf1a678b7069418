/*
 * Wires InfiniteViewPagerWithIndicator to the view_infinite_pager_with_indicator layout.
 * Constructors register the instance with a notifier of its own. On the first onFinishInflate the
 * layout is inflated into this view and the notifier calls onViewChanged, which fills the pager
 * container, pager and indicator container fields that bind relies on. The build factories run
 * that step immediately, while instances inflated from XML get it when the framework finishes
 * inflating them.
 */
package eu.tellatro.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfiniteViewPagerWithIndicator_
    extends InfiniteViewPagerWithIndicator
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier, so notifications reach only this view's listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public InfiniteViewPagerWithIndicator_(Context context) {
        super(context);
        init_();
    }

    public InfiniteViewPagerWithIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public InfiniteViewPagerWithIndicator_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public InfiniteViewPagerWithIndicator_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Constructs and binds in one step, so the returned view can be passed to bind right away.
     */
    public static InfiniteViewPagerWithIndicator build(Context context) {
        InfiniteViewPagerWithIndicator_ instance = new InfiniteViewPagerWithIndicator_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static InfiniteViewPagerWithIndicator build(Context context, AttributeSet attrs) {
        InfiniteViewPagerWithIndicator_ instance = new InfiniteViewPagerWithIndicator_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static InfiniteViewPagerWithIndicator build(Context context, AttributeSet attrs, int defStyleAttr) {
        InfiniteViewPagerWithIndicator_ instance = new InfiniteViewPagerWithIndicator_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static InfiniteViewPagerWithIndicator build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        InfiniteViewPagerWithIndicator_ instance = new InfiniteViewPagerWithIndicator_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Runs the inflate-and-bind step at most once; later calls only reach the parent's
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_infinite_pager_with_indicator, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * This must run in every constructor before onFinishInflate; otherwise notifyViewChanged would
     * have no listener and the fields would stay null.
     */
    private void init_() {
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
        // Ids are resolved within this view; the casts expect the layout to give each id the
        // matching widget type, including the custom InfiniteViewPager.
        viewPagerContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.viewPagerContainer);
        infiniteViewPager = (InfiniteViewPager) hasViews.internalFindViewById(R.id.infiniteViewPager);
        indicatorContainer = (LinearLayout) hasViews.internalFindViewById(R.id.indicatorContainer);
    }

}
