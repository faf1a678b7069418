/*
 * Puts the injection declared on GuidedSellingInfoView into effect: it inflates the
 * view_guided_selling_info layout into itself, looks up each annotated child by id, and attaches
 * the click listener that calls handleMainClick. Each constructor registers the instance with its
 * own OnViewChangedNotifier; onFinishInflate then inflates once and fires that notifier, which
 * calls onViewChanged to fill the fields. The static build methods construct and finish inflation
 * in one step for code that creates the view directly, while views inflated from XML reach
 * onFinishInflate through the framework. bind on the parent only works once this sequence has run,
 * since the text fields are null before it.
 */
package eu.tellatro.subscription.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuidedSellingInfoView_ extends GuidedSellingInfoView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice, for example when build has already called
     * onFinishInflate and the framework calls it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuidedSellingInfoView_(Context context) {
        super(context);
        init_();
    }

    public GuidedSellingInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GuidedSellingInfoView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public GuidedSellingInfoView_(Context context, AttributeSet attrs,
                                  int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static GuidedSellingInfoView build(Context context) {
        GuidedSellingInfoView_ instance = new GuidedSellingInfoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_guided_selling_info, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after the fields are set, so the parent's own finishing step already sees the
        // injected children.
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier slot is swapped to this instance's notifier only long enough to
        // register this view as its listener, then the previous one is restored, so other views
        // under construction keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a mismatch between the layout and a field's type surfaces as a
        // ClassCastException at the assignment in onViewChanged.
        return (T) findViewById(id);
    }

    public static GuidedSellingInfoView build(Context context, AttributeSet attrs) {
        GuidedSellingInfoView_ instance = new GuidedSellingInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GuidedSellingInfoView build(Context context,
                                              AttributeSet attrs,
                                              int defStyleAttr) {
        GuidedSellingInfoView_ instance = new GuidedSellingInfoView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static GuidedSellingInfoView build(Context context,
                                              AttributeSet attrs,
                                              int defStyleAttr,
                                              int defStyleRes) {
        GuidedSellingInfoView_ instance = new GuidedSellingInfoView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        guidedSellingInfoTitle = hasViews.internalFindViewById(R.id.guidedSellingInfoTitle);
        guidedSellingInfoButton = hasViews.internalFindViewById(R.id.guidedSellingInfoButton);
        guidedSellingInfoLeftText = hasViews.internalFindViewById(R.id.guidedSellingInfoLeftText);
        guidedSellingInfoRightTopText = hasViews.internalFindViewById(R.id.guidedSellingInfoRightTopText);
        guidedSellingInfoRightBottomText = hasViews.internalFindViewById(R.id.guidedSellingInfoRightBottomText);
        guidedSellingInfoBilledText = hasViews.internalFindViewById(R.id.guidedSellingInfoBilledText);
        guidedSellingInfoOtherPlanText = hasViews.internalFindViewById(R.id.guidedSellingInfoOtherPlanText);
        // A layout without this id leaves the button null and simply gets no click handling
        // instead of failing.
        if (guidedSellingInfoButton != null) {
            guidedSellingInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GuidedSellingInfoView_.this.handleMainClick();
                }
            });
        }
    }

}
