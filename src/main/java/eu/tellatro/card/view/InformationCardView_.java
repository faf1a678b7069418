/*
 * Builds InformationCardView instances that fill themselves from the view_information_card layout
 * and then look up cardContainer. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout once and fires that notifier, which
 * calls onViewChanged to assign cardContainer. The static build methods run onFinishInflate at
 * once, so a view made in code is usable on return. A view inflated from XML gets the same step
 * when the framework calls onFinishInflate.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformationCardView_ extends InformationCardView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice, since onFinishInflate can run both from build and
     * from the framework.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Private notifier whose only listener is this view, so notifyViewChanged reaches this
     * instance alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InformationCardView_(Context context) {
        super(context);
        init_();
    }

    public InformationCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public InformationCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public InformationCardView_(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Creates the view in code and forces inflation and field binding before returning it.
     */
    public static InformationCardView build(Context context) {
        InformationCardView_ instance = new InformationCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_information_card, this);
            // Fired only after inflate, so the findViewById calls made from onViewChanged can see
            // the inflated children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes through the shared current notifier. This view's notifier is made
        // current for the single call and the previous one is then restored, so an outer view
        // being built keeps receiving its own registrations.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static InformationCardView build(Context context, AttributeSet attrs) {
        InformationCardView_ instance = new InformationCardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static InformationCardView build(Context context, AttributeSet attrs,
                                            int defStyleAttr) {
        InformationCardView_ instance = new InformationCardView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static InformationCardView build(Context context, AttributeSet attrs,
                                            int defStyleAttr, int defStyleRes) {
        InformationCardView_ instance = new InformationCardView_(context, attrs, defStyleAttr,
                defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once, after inflation; until then cardContainer is null, so the parent class must
        // not use it earlier.
        cardContainer = (LinearLayout) hasViews.internalFindViewById(R.id.cardContainer);
    }

}
