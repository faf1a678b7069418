/*
 * Extends the card view so that it inflates its own layout and binds its child views. Each
 * constructor registers the instance as a view-change listener on its own notifier.
 * onFinishInflate then inflates the card layout into the instance once and fires that notifier,
 * which fills the inherited view fields and puts the click listener on the root. The static build
 * methods call onFinishInflate themselves, because a view made in code does not get that callback
 * from XML inflation.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriptionCardView_ extends SubscriptionCardView implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation when onFinishInflate is called both by a build method and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubscriptionCardView_(Context context) {
        super(context);
        init_();
    }

    public SubscriptionCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubscriptionCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static SubscriptionCardView build(Context context) {
        SubscriptionCardView_ view = new SubscriptionCardView_(context);
        view.onFinishInflate();
        return view;
    }

    /**
     * Swaps this instance's notifier in as the current static one just long enough to register the
     * listener, then restores the previous notifier so that other views being built are not
     * affected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The layout and the lookups run only on the first call, but the superclass callback still
        // runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_subcription_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static SubscriptionCardView build(Context context, AttributeSet attrs) {
        SubscriptionCardView_ view = new SubscriptionCardView_(context, attrs);
        view.onFinishInflate();
        return view;
    }

    public static SubscriptionCardView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SubscriptionCardView_ view = new SubscriptionCardView_(context, attrs, defStyleAttr);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainRoot = hasViews.internalFindViewById(R.id.mainRoot);
        cardRoot = hasViews.internalFindViewById(R.id.cardRoot);
        planTitleView = hasViews.internalFindViewById(R.id.planTitleView);
        planPriceView = hasViews.internalFindViewById(R.id.planPriceView);
        planDescriptionView = hasViews.internalFindViewById(R.id.planDescriptionView);
        intervalTextView = hasViews.internalFindViewById(R.id.intervalTextView);
        mostPopularItem = hasViews.internalFindViewById(R.id.mostPopularItem);
        // If the layout has no root with this id, the card gets no click handler and never posts a
        // selection.
        if (mainRoot != null) {
            mainRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubscriptionCardView_.this.handleMainClick();
                }
            });
        }
    }

}
