/*
 * Inflates the tip layout into the view, wires its child views and both buttons, and starts
 * binding. Each constructor registers this instance with its own notifier. onFinishInflate
 * inflates once and fires that notifier, and onViewChanged looks up the views, routes button
 * clicks to handleLeftClick and handleRightClick, and calls bind. Because bind creates and shows
 * the dialog, the builder overload of build returns a tip that is already on screen.
 */
package eu.tellatro.onboarding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnBoardingTipView_
    extends OnBoardingTipView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the single inflation, and so the single bind and dialog creation, if onFinishInflate
     * is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OnBoardingTipView_(Context context) {
        super(context);
        init_();
    }

    public OnBoardingTipView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OnBoardingTipView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public OnBoardingTipView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * The superclass stores the builder before init_ runs, so it is in place when onViewChanged
     * later calls bind.
     */
    public OnBoardingTipView_(Context context, OnBoardingTipView.OnBoardingTipViewBuilder builder) {
        super(context, builder);
        init_();
    }

    public static OnBoardingTipView build(Context context) {
        OnBoardingTipView_ instance_ = new OnBoardingTipView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_onboarding_tip, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass callback runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this instance only on its own notifier. That notifier is made current for the
        // static register call, then the one that was current before is put back.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier
            .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static OnBoardingTipView build(Context context, AttributeSet attrs) {
        OnBoardingTipView_ instance_ = new OnBoardingTipView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static OnBoardingTipView build(Context context, AttributeSet attrs, int defStyleAttr) {
        OnBoardingTipView_ instance_ = new OnBoardingTipView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static OnBoardingTipView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        OnBoardingTipView_ instance_ = new OnBoardingTipView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    /**
     * Used by OnBoardingTipViewBuilder.build. The onFinishInflate call here is what inflates,
     * binds and shows the dialog.
     */
    public static OnBoardingTipView build(Context context, OnBoardingTipView.OnBoardingTipViewBuilder builder) {
        OnBoardingTipView_ instance_ = new OnBoardingTipView_(context, builder);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tipViewRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.tipViewRoot));
        upperTriangleView = ((ImageView) hasViews.internalFindViewById(R.id.upperTriangleView));
        bottomTriangleView = ((ImageView) hasViews.internalFindViewById(R.id.bottomTriangleView));
        tipCounterTextView = ((TextView) hasViews.internalFindViewById(R.id.tipCounterTextView));
        tipTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.tipTitleTextView));
        tipDescriptionTextView = ((TextView) hasViews.internalFindViewById(R.id.tipDescriptionTextView));
        leftButtonView = ((FancyButton) hasViews.internalFindViewById(R.id.leftButtonView));
        rightButtonView = ((FancyButton) hasViews.internalFindViewById(R.id.rightButtonView));
        View view_leftButtonView = (View) leftButtonView;
        // Wiring is skipped when the layout has no view with this id.
        if (view_leftButtonView != null) {
            view_leftButtonView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    // Clicks go through the handler so that the listener bind took from the
                    // builder is used.
                    OnBoardingTipView_.this.handleLeftClick();
                }

            }
            );
        }
        View view_rightButtonView = (View) rightButtonView;
        if (view_rightButtonView!= null) {
            view_rightButtonView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    OnBoardingTipView_.this.handleRightClick();
                }

            }
            );
        }
        // Called last, so every field and click handler above is set before bind reads them and
        // shows the dialog.
        bind();
    }

}
