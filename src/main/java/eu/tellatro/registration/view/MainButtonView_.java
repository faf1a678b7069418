/*
 * Subclass of MainButtonView that inflates the main button layout, finds its FancyButton and
 * routes that button's clicks to handleFancyButtonClick, using the AndroidAnnotations view-change
 * notifier. Each constructor runs init_ to register this object on its own notifier.
 * onFinishInflate inflates once and then notifies, which runs onViewChanged. The build methods
 * construct the view and call onFinishInflate themselves, because a view created in code gets no
 * such call from Android.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tellatro.patientapp.R;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainButtonView_
    extends MainButtonView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so a repeated call does not inflate the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MainButtonView_(Context context) {
        super(context);
        init_();
    }

    public MainButtonView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MainButtonView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public MainButtonView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static MainButtonView build(Context context) {
        MainButtonView_ instance_ = new MainButtonView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating before notifying is required, since onViewChanged looks the button up
            // among the children added here.
            inflate(getContext(), R.layout.view_main_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this object on its own notifier only, then puts back whichever notifier was
        // current before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; if the view with that id has another type, the failure comes at the
        // explicit cast in onViewChanged.
        return (T) findViewById(id);
    }

    public static MainButtonView build(Context context, AttributeSet attrs) {
        MainButtonView_ instance_ = new MainButtonView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static MainButtonView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MainButtonView_ instance_ = new MainButtonView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static MainButtonView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        MainButtonView_ instance_ = new MainButtonView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fancyButton = (FancyButton) hasViews.internalFindViewById(R.id.fancyButton);
        {
            View view = (View) fancyButton;
            // If the layout has no view with this id, no listener is attached and clicks never
            // reach handleFancyButtonClick.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainButtonView_.this.handleFancyButtonClick();
                    }
                });
            }
        }
    }

}
