/*
 * Concrete FeedbackItemView that supplies its AssetManager, inflates view_feedback_item into
 * itself, assigns the widget fields by id and attaches the root click listener. Each constructor
 * obtains the AssetManager_ instance and registers the view with a private OnViewChangedNotifier.
 * onFinishInflate inflates once and fires that notifier, which triggers onViewChanged. The build
 * methods construct an instance and call onFinishInflate, so a view made in code is ready for bind
 * at once.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.db.AssetManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackItemView_
        extends FeedbackItemView
        implements HasViews, OnViewChangedListener
{

    /**
     * Ensures that repeated onFinishInflate calls inflate and wire the layout only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_() {
        // Swapping the notifier in makes the registration below land on this instance's notifier;
        // restoring the previous one afterwards keeps the setup of any outer view intact.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fetched in the constructor, before inflation, so assetManager is set by the time bind
        // calls setImageAsset.
        assetManager = AssetManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public FeedbackItemView_(Context context) {
        super(context);
        init_();
    }

    public FeedbackItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FeedbackItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public FeedbackItemView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_feedback_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static FeedbackItemView build(Context context) {
        FeedbackItemView_ instance = new FeedbackItemView_(context);
        // A view built in code gets no onFinishInflate call from the framework, so the call is
        // made here to inflate and wire the widgets.
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackItemView build(Context context, AttributeSet attrs) {
        FeedbackItemView_ instance = new FeedbackItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        FeedbackItemView_ instance = new FeedbackItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedbackItemView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        FeedbackItemView_ instance = new FeedbackItemView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        root = hasViews.internalFindViewById(R.id.root);
        feedbackIcon = hasViews.internalFindViewById(R.id.feedbackIcon);
        feedbackItemTitle = hasViews.internalFindViewById(R.id.feedbackItemTitle);
        feedbackItemDescription = hasViews.internalFindViewById(R.id.feedbackItemDescription);
        {
            // The listener is attached only if the layout has a root view; clicks then go through
            // handleRootClick.
            View view = hasViews.internalFindViewById(R.id.root);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FeedbackItemView_.this.handleRootClick();
                    }

                });
            }
        }
    }

    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    @Override
    public <T extends View>
    T internalFindViewById(int id) {
        // Unchecked cast; a mismatched widget type throws ClassCastException at the assignment in
        // onViewChanged.
        return (T) findViewById(id);
    }

}
