/*
 * Builds NumericalRange views bound to the view_numerical_range layout, including an overload that
 * takes a ValueWithRangeNumberDTO. Each constructor first lets the parent store its arguments and
 * then registers the view with a private notifier. onFinishInflate inflates the layout once and
 * fires that notifier, and onViewChanged then looks up the eight child views and calls init. The
 * order matters because init reads both the DTO values and the child views. The DTO must be stored
 * before inflation, and the lookups must finish before init runs.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.shared.model.ValueWithRangeNumberDTO;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NumericalRange_ extends NumericalRange
        implements HasViews, OnViewChangedListener {

    /**
     * Ensures one inflation per instance, however often onFinishInflate is called.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NumericalRange_(Context context) {
        super(context);
        init_();
    }

    public NumericalRange_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NumericalRange_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public NumericalRange_(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * super stores the DTO fields before registration, and build inflates afterwards, so init sees
     * the filled values.
     */
    public NumericalRange_(Context context, ValueWithRangeNumberDTO dto, boolean isPositive) {
        super(context, dto, isPositive);
        init_();
    }

    public static NumericalRange build(Context context) {
        NumericalRange_ instance = new NumericalRange_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_numerical_range, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration uses the static current notifier, so that notifier points at this view's
        // own notifier only for the call and is then restored.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static NumericalRange build(Context context, AttributeSet attrs) {
        NumericalRange_ instance = new NumericalRange_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NumericalRange build(Context context, AttributeSet attrs, int defStyleAttr) {
        NumericalRange_ instance = new NumericalRange_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static NumericalRange build(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        NumericalRange_ instance = new NumericalRange_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Entry point used by NumericalCardView for each value; the returned view already has its
     * texts, colours and layout listeners set.
     */
    public static NumericalRange build(Context context, ValueWithRangeNumberDTO dto,
                                       boolean isPositive) {
        NumericalRange_ instance = new NumericalRange_(context, dto, isPositive);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rangeBar = hasViews.internalFindViewById(R.id.rangeBar);
        rangeBarWithValue = hasViews.internalFindViewById(R.id.rangeBarWithValue);
        minValue = ((TextView) hasViews.internalFindViewById(R.id.minValue));
        maxValue = ((TextView) hasViews.internalFindViewById(R.id.maxValue));
        actualValueContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.actualValueContainer));
        actualValue = ((TextView) hasViews.internalFindViewById(R.id.actualValue));
        actualValueIndicator = hasViews.internalFindViewById(R.id.actualValueIndicator);
        numericalMarkedItem = hasViews.internalFindViewById(R.id.numericalMarkedItem);

        // Called only after every lookup, since init and its layout listeners dereference all of
        // these fields.
        init();
    }

}
