/*
 * Completes ExaminationBasketView. Each constructor registers the view as listener on its own
 * notifier and fetches the MultipleSelectManager. onFinishInflate inflates
 * view_examinations_basket into the view once and fires onViewChanged. That binds the five child
 * views and attaches click listeners that forward to handleOrderClick and handleCancelClick. The
 * build factories construct an instance and call onFinishInflate themselves, since views made in
 * code don't get that call from XML inflation.
 */
package eu.tellatro.examination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.examination.controller.MultipleSelectManager_;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExaminationBasketView_ extends ExaminationBasketView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and listeners bound at most once per instance, even if
     * onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExaminationBasketView_(Context context) {
        super(context);
        init_();
    }

    public ExaminationBasketView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ExaminationBasketView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ExaminationBasketView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static ExaminationBasketView build(Context context) {
        ExaminationBasketView_ instance = new ExaminationBasketView_(context);
        // Views created in code are not inflated from XML, so onFinishInflate is called here to
        // inflate the layout and bind the fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root attaches the layout's children directly to this view.
            inflate(getContext(), R.layout.view_examinations_basket, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The base call runs on every invocation, including repeats skipped by the guard.
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier makes the registration below land on it; the
        // previous one is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        multipleSelectManager = MultipleSelectManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        // Searches this view's children, so it returns null before the layout is inflated.
        return ((T) findViewById(id));
    }

    public static ExaminationBasketView build(Context context, AttributeSet attrs) {
        ExaminationBasketView_ instance = new ExaminationBasketView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ExaminationBasketView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ExaminationBasketView_ instance = new ExaminationBasketView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ExaminationBasketView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ExaminationBasketView_ instance = new ExaminationBasketView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        basketAmountTextView = ((TextView) hasViews.internalFindViewById(R.id.basketAmountTextView));
        basketPriceTextView = ((TextView) hasViews.internalFindViewById(R.id.basketPriceTextView));
        basketTimeTextView = ((TextView) hasViews.internalFindViewById(R.id.basketTimeTextView));
        basketOrderButtonView = ((FancyButton) hasViews.internalFindViewById(R.id.basketOrderButtonView));
        basketCancelButtonView = ((FancyButton) hasViews.internalFindViewById(R.id.basketCancelButtonView));
        // A layout without the button id leaves it null and gets no listener; the same holds for
        // the cancel button.
        if (basketOrderButtonView != null) {
            basketOrderButtonView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExaminationBasketView_.this.handleOrderClick();
                }

            });
        }
        if (basketCancelButtonView != null) {
            basketCancelButtonView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExaminationBasketView_.this.handleCancelClick();
                }

            });
        }
    }

}
