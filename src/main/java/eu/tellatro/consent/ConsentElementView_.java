/*
 * Subclass of ConsentElementView that inflates its layout into itself and fills the parent's view
 * fields. Each constructor registers the instance as a listener on its own OnViewChangedNotifier.
 * onFinishInflate then inflates the layout once and notifies, which calls onViewChanged to look up
 * the title, spinner and switch. The build factories call onFinishInflate themselves because a
 * view created in code never gets that callback from an XML inflater, so they return a view ready
 * for bind.
 */
package eu.tellatro.consent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.tellatro.patientapp.R;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsentElementView_
        extends ConsentElementView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes inflation happen at most once, however often onFinishInflate is called.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConsentElementView_(Context context) {
        super(context);
        init_();
    }

    public ConsentElementView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ConsentElementView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ConsentElementView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_consent_element, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after inflation, so super's onFinishInflate sees the child views in place.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the static registration lands on it, then restores the
        // previous one so an enclosing component's notifier is left as it was.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type must match the view with this id.
        return (T) findViewById(id);
    }

    public static ConsentElementView build(Context context) {
        ConsentElementView_ instance = new ConsentElementView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentElementView build(Context context, AttributeSet attrs) {
        ConsentElementView_ instance = new ConsentElementView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentElementView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ConsentElementView_ instance = new ConsentElementView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentElementView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ConsentElementView_ instance = new ConsentElementView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts fail if the layout's views with these ids have other types.
        elementTitle = (TextView) hasViews.internalFindViewById(R.id.elementTitle);
        selectorSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.selectorSpinner);
        switchButton = (SwitchButton) hasViews.internalFindViewById(R.id.switchButton);
    }
}
