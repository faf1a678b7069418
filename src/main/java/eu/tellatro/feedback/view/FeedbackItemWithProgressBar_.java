/*
 * Concrete FeedbackItemWithProgressBar that supplies its AssetManager, inflates
 * view_feedback_item_with_progress_bar into itself and assigns the icon, title and three
 * progress-bar fields by id. Each constructor registers the instance with its own
 * OnViewChangedNotifier and fetches AssetManager_. onFinishInflate inflates once and fires that
 * notifier, which calls onViewChanged. The build methods construct an instance and call
 * onFinishInflate, so a view made in code can be bound straight away.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.db.AssetManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackItemWithProgressBar_
        extends FeedbackItemWithProgressBar
        implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate call, so later calls skip both inflation and the view
     * lookup.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_() {
        // The current notifier is swapped for this instance's so the registration below goes to
        // it; the previous one is put back so other views being set up are unaffected.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Obtained before inflation, so assetManager is non-null whenever bind runs.
        assetManager = AssetManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public FeedbackItemWithProgressBar_(Context context) {
        super(context);
        init_();
    }

    public FeedbackItemWithProgressBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FeedbackItemWithProgressBar_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public FeedbackItemWithProgressBar_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_feedback_item_with_progress_bar, this);
            // Fires onViewChanged, which fills the widget fields before super.onFinishInflate
            // runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static FeedbackItemWithProgressBar build(Context context) {
        FeedbackItemWithProgressBar_ instance = new FeedbackItemWithProgressBar_(context);
        // Views built in code get no onFinishInflate call from the framework, so it is called here
        // to inflate the layout and look up the widgets.
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackItemWithProgressBar build(Context context, AttributeSet attrs) {
        FeedbackItemWithProgressBar_ instance = new FeedbackItemWithProgressBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackItemWithProgressBar build(Context context, AttributeSet attrs, int defStyleAttr) {
        FeedbackItemWithProgressBar_ instance = new FeedbackItemWithProgressBar_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackItemWithProgressBar build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        FeedbackItemWithProgressBar_ instance = new FeedbackItemWithProgressBar_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        feedbackItemProgressBarIcon = hasViews.internalFindViewById(R.id.feedbackItemProgressBarIcon);
        progressBarTitle = hasViews.internalFindViewById(R.id.progressBarTitle);
        progressBarOne = hasViews.internalFindViewById(R.id.progressBarOne);
        progressBarTwo = hasViews.internalFindViewById(R.id.progressBarTwo);
        // There is no click listener and no init call here, because this view has neither a click
        // handler nor an after-views method.
        progressBarThree = hasViews.internalFindViewById(R.id.progressBarThree);
    }

    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    @Override
    public <T extends View>
    T internalFindViewById(int id) {
        // Unchecked cast; a mismatched widget type throws ClassCastException where onViewChanged
        // assigns the result.
        return (T) findViewById(id);
    }

}
