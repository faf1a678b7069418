/*
 * Subclass of PopUpSubscription that inflates R.layout.view_popup_subscription, looks up the
 * button and root, wires the button's click to startSubscriptionActivity and then calls init. Each
 * constructor registers this object with a per-instance OnViewChangedNotifier, and onFinishInflate
 * inflates once and fires it, which runs onViewChanged. The build methods create and inflate in
 * one step and match the parent's three constructors.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tellatro.patientapp.R;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PopUpSubscription_ extends PopUpSubscription implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PopUpSubscription_(Context context) {
        super(context);
        init_();
    }

    public PopUpSubscription_(Context context, AttributeSet attrs){
        super(context, attrs);
        init_();
    }

    public PopUpSubscription_(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init_();
    }

    @SuppressWarnings("unchecked")
    public static PopUpSubscription build(Context context) {
        PopUpSubscription_ instance = new PopUpSubscription_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate(){
        // Prevents a repeated call from inflating the layout twice and adding duplicate children.
        if (!alreadyInflated_){
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_popup_subscription, this );
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_(){
        // Points the static notifier at this view's own notifier just long enough to register,
        // then puts the old one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id){
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static PopUpSubscription build(Context context,AttributeSet attrs){
        PopUpSubscription_ instance = new PopUpSubscription_(context, attrs );
        instance.onFinishInflate();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static PopUpSubscription build(Context context,AttributeSet attrs, int defStyleAttr){
        PopUpSubscription_ instance = new PopUpSubscription_(context, attrs, defStyleAttr );
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        button = (FancyButton)hasViews.internalFindViewById(R.id.button);
        root = (RelativeLayout)hasViews.internalFindViewById(R.id.root);
        // If the layout has no button, no click listener is set, but init still runs below.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The qualified this refers to the outer view, not to the anonymous listener.
                    PopUpSubscription_.this.startSubscriptionActivity();
                }
            });
        }
        // Comes after both lookups, so init sees root and button already assigned.
        init();
    }
}
