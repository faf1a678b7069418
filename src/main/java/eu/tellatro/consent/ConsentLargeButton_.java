/*
 * Subclass of ConsentLargeButton that inflates the large-button layout into itself, fills the
 * button and progress fields, and routes button taps to handleButtonClick. The constructors
 * register the view on its own OnViewChangedNotifier. onFinishInflate inflates once and notifies,
 * which lands in onViewChanged. The build factories call onFinishInflate themselves, so their
 * result already has its views and click handling in place.
 */
package eu.tellatro.consent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tellatro.patientapp.R;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsentLargeButton_
        extends ConsentLargeButton
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps a repeated onFinishInflate from inflating a second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConsentLargeButton_(Context context) {
        super(context);
        init_();
    }

    public ConsentLargeButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ConsentLargeButton_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ConsentLargeButton_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_consent_large_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Super still runs on every call, whether or not inflation happened.
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration targets the current notifier, so this view's notifier is made
        // current for that call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's target type.
        return (T) findViewById(id);
    }

    public static ConsentLargeButton build(Context context) {
        // Calling onFinishInflate here creates the child views; without it largeButton stays null.
        ConsentLargeButton_ instance = new ConsentLargeButton_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentLargeButton build(Context context, AttributeSet attrs) {
        ConsentLargeButton_ instance = new ConsentLargeButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentLargeButton build(Context context, AttributeSet attrs, int defStyleAttr) {
        ConsentLargeButton_ instance = new ConsentLargeButton_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentLargeButton build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ConsentLargeButton_ instance = new ConsentLargeButton_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        largeButton = (FancyButton) hasViews.internalFindViewById(R.id.largeButton);
        progressBar = (CircularProgressView) hasViews.internalFindViewById(R.id.progressBar);
        // If the layout lacks the button, taps go unhandled instead of failing here.
        if (largeButton != null) {
            largeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap goes through handleButtonClick, so the disable-and-spin behaviour
                    // applies whichever listener bind stored.
                    handleButtonClick();
                }
            });
        }
    }
}
