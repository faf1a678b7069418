/*
 * Subclass that inflates the rating layout, binds its child views and then runs the parent's init.
 * Each constructor registers the instance as a listener on its own notifier. The build methods, or
 * the framework when the view comes from XML, call onFinishInflate. That call inflates the layout
 * once and notifies the listener. onViewChanged then looks up the container and footer and calls
 * init, which creates the stars. An instance made with a plain constructor has no children until
 * onFinishInflate runs.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackPatientRatingView_
        extends FeedbackPatientRatingView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate call, which would inflate the layout again and add a
     * second set of stars.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedbackPatientRatingView_(Context context) {
        super(context);
        init_();
    }

    public FeedbackPatientRatingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FeedbackPatientRatingView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public FeedbackPatientRatingView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Calls onFinishInflate directly, because a view made in code is never inflated by the
     * framework.
     */
    public static FeedbackPatientRatingView build(Context context) {
        FeedbackPatientRatingView_ instance = new FeedbackPatientRatingView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_feedback_patient_rating, this);
            // Triggers onViewChanged, so the child lookups see the views that were just inflated.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the shared one just long enough to register, then
        // restores the previous notifier so other views being built are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type shows up as a ClassCastException at the cast in
        // onViewChanged.
        return (T) findViewById(id);
    }

    public static FeedbackPatientRatingView build(Context context, AttributeSet attrs) {
        FeedbackPatientRatingView_ instance = new FeedbackPatientRatingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackPatientRatingView build(Context context, AttributeSet attrs, int defStyleAttr) {
        FeedbackPatientRatingView_ instance = new FeedbackPatientRatingView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackPatientRatingView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        FeedbackPatientRatingView_ instance = new FeedbackPatientRatingView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups must come before init, because initStars and starClicked use these fields.
        starViewsContainer = (LinearLayout) hasViews.internalFindViewById(R.id.starViewsContainer);
        footerMessage = (TextView) hasViews.internalFindViewById(R.id.footerMessage);
        init();
    }

}
