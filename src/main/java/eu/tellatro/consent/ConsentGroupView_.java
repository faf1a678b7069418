/*
 * Subclass of ConsentGroupView that inflates the group layout into itself, fills the title,
 * header, footer and container fields, and then runs init. The constructors register the view with
 * its own OnViewChangedNotifier. onFinishInflate inflates once and notifies, which reaches
 * onViewChanged. The build factories call onFinishInflate directly, since a view made in code gets
 * no such callback, so the view they return is ready for bind.
 */
package eu.tellatro.consent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsentGroupView_
        extends ConsentGroupView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on first inflation so that later onFinishInflate calls go straight to super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConsentGroupView_(Context context) {
        super(context);
        init_();
    }

    public ConsentGroupView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ConsentGroupView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ConsentGroupView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_consent_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this view's own notifier is
        // swapped in for the call and the previous one is put back after.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched target type fails only where the result is used.
        return (T) findViewById(id);
    }

    public static ConsentGroupView build(Context context) {
        // The required order is construct, then onFinishInflate; only after that may bind read the
        // fields.
        ConsentGroupView_ instance = new ConsentGroupView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentGroupView build(Context context, AttributeSet attrs) {
        ConsentGroupView_ instance = new ConsentGroupView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentGroupView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ConsentGroupView_ instance = new ConsentGroupView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ConsentGroupView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ConsentGroupView_ instance = new ConsentGroupView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        groupTitle = (TextView) hasViews.internalFindViewById(R.id.groupTitle);
        groupHeaderText = (TextView) hasViews.internalFindViewById(R.id.groupHeaderText);
        groupFooterText = (TextView) hasViews.internalFindViewById(R.id.groupFooterText);
        elementContainer = (LinearLayout) hasViews.internalFindViewById(R.id.elementContainer);
        // Builds the hyperlink handler. Without this call, bind would hide the header and footer
        // for lack of a handler.
        init();
    }
}
