/*
 * Subclass that inflates the long button layout and binds its button. The constructors register
 * the instance as a listener on its own notifier. The build methods, or the framework for XML use,
 * call onFinishInflate, which inflates the layout once and notifies the listener. onViewChanged
 * then stores the FancyButton. Unlike the other views, there is no init step here. bind on the
 * parent works only after this binding.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tellatro.patientapp.R;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LongButtonView_
        extends LongButtonView
        implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that later calls do not inflate the layout a second
     * time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LongButtonView_(Context context) {
        super(context);
        init_();
    }

    public LongButtonView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LongButtonView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public LongButtonView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * A view made in code is not inflated by the framework, so each build method calls
     * onFinishInflate itself.
     */
    public static LongButtonView build(Context context) {
        LongButtonView_ instance = new LongButtonView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_long_button, this);
            // Runs onViewChanged right after inflation, while the inflated children can be found.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers on this instance's notifier, then puts the earlier shared notifier back so
        // other views keep their own registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type fails when onViewChanged casts the result.
        return (T) findViewById(id);
    }

    public static LongButtonView build(Context context, AttributeSet attrs) {
        LongButtonView_ instance = new LongButtonView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LongButtonView build(Context context, AttributeSet attrs, int defStyleAttr) {
        LongButtonView_ instance = new LongButtonView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static LongButtonView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LongButtonView_ instance = new LongButtonView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Without this lookup bottomButton stays null and bind would throw.
        bottomButton = (FancyButton) hasViews.internalFindViewById(R.id.bottomButton);
    }

}
