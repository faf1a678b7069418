/*
 * Concrete FeedbackHeaderView that inflates view_feedback_header into itself, looks up each widget
 * field by id and then calls init. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier, which calls
 * onViewChanged. The static build methods construct an instance and call onFinishInflate directly,
 * so a view created in code has its widgets set before bind is called.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackHeaderView_
        extends FeedbackHeaderView
        implements HasViews, OnViewChangedListener
{

    /**
     * Makes onFinishInflate inflate the layout only on its first call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_() {
        // Registration goes to whichever notifier is current. This instance's notifier is swapped
        // in, the view is registered on it, and the previous notifier is restored so the setup of
        // other views is left untouched.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public FeedbackHeaderView_(Context context) {
        super(context);
        init_();
    }

    public FeedbackHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FeedbackHeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public FeedbackHeaderView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_feedback_header, this);
            // Runs onViewChanged, so the widget fields are set before super.onFinishInflate and
            // before any caller binds data.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static FeedbackHeaderView build(Context context) {
        FeedbackHeaderView_ instance = new FeedbackHeaderView_(context);
        // Called directly because a view built in code is never inflated from XML, so the
        // framework would not call it.
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackHeaderView build(Context context, AttributeSet attrs) {
        FeedbackHeaderView_ instance = new FeedbackHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackHeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        FeedbackHeaderView_ instance = new FeedbackHeaderView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackHeaderView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        FeedbackHeaderView_ instance = new FeedbackHeaderView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        feedbackHeaderIcon = hasViews.internalFindViewById(R.id.feedbackHeaderIcon);
        feedbackHeaderName = hasViews.internalFindViewById(R.id.feedbackHeaderName);
        totalScoredPoints = hasViews.internalFindViewById(R.id.totalScoredPoints);
        currentPoints = hasViews.internalFindViewById(R.id.currentPoints);
        progressBarCurrentRankLabel = hasViews.internalFindViewById(R.id.progressBarCurrentRankLabel);
        progressBarNextRankLabel = hasViews.internalFindViewById(R.id.progressBarNextRankLabel);
        feedbackProgressBar = hasViews.internalFindViewById(R.id.feedbackProgressBar);
        // init runs only after every field has been assigned.
        init();
    }

    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    @Override
    public <T extends View>
    T internalFindViewById(int id) {
        // Unchecked cast: a widget of the wrong type fails with ClassCastException where the
        // result is assigned.
        return (T) findViewById(id);
    }

}
