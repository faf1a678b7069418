/*
 * Subclass that wires up OnboardingComplexFieldView. Its constructors get the RoleManager through
 * RoleManager_.getInstance_. The first onFinishInflate inflates the field layout into this view,
 * then onViewChanged looks up root and fieldTitleTextView and makes a tap on root call
 * handleComplexFieldClick. The static build methods create an instance and run onFinishInflate
 * right away, so bind and setTitle can be called on the result straight after.
 */
package eu.tellatro.new_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.RoleManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnboardingComplexFieldView_
        extends OnboardingComplexFieldView
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called more than once,
     * e.g. by build and then again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Private to this view; init_ registers this view on it, and notifyViewChanged on it calls
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OnboardingComplexFieldView_(Context context) {
        super(context);
        init_();
    }

    public OnboardingComplexFieldView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OnboardingComplexFieldView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public OnboardingComplexFieldView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static OnboardingComplexFieldView build(Context context) {
        OnboardingComplexFieldView_ instance = new OnboardingComplexFieldView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating before notifying matters, because onViewChanged can only find the child
            // views once they have been added.
            inflate(getContext(), R.layout.sample_onboarding_complex_field_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in while this view registers on it, and the previous
        // notifier is put back afterwards, so only this view's registration changes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roleManager = RoleManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type shows up as a ClassCastException where the returned
        // value is assigned.
        return ((T) findViewById(id));
    }

    public static OnboardingComplexFieldView build(Context context, AttributeSet attrs) {
        OnboardingComplexFieldView_ instance = new OnboardingComplexFieldView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OnboardingComplexFieldView build(Context context, AttributeSet attrs, int defStyleAttr) {
        OnboardingComplexFieldView_ instance = new OnboardingComplexFieldView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static OnboardingComplexFieldView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        OnboardingComplexFieldView_ instance = new OnboardingComplexFieldView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null, and a later bind or setTitle would
        // then throw NullPointerException.
        root = hasViews.internalFindViewById(R.id.root);
        fieldTitleTextView = hasViews.internalFindViewById(R.id.fieldTitleTextView);
        View view_root = hasViews.internalFindViewById(R.id.root);
        // Without a root view no click listener is attached, so taps post no event.
        if (view_root != null) {
            view_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OnboardingComplexFieldView_.this.handleComplexFieldClick();
                }

            }
                    );
        }
    }

}
