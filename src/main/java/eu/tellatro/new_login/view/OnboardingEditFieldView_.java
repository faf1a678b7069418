/*
 * Subclass that wires up OnboardingEditFieldView. Its constructors get the RoleManager and the
 * AuthenticationManager through their getInstance_ calls. The first onFinishInflate inflates the
 * edit field layout into this view, then onViewChanged looks up fieldRoot and titleTextView and
 * makes a tap on the edit text call handle. The static build methods construct an instance and run
 * onFinishInflate at once, so the returned view is ready for bind.
 */
package eu.tellatro.new_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.AuthenticationManager_;
import eu.tellatro.registration.controller.RoleManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnboardingEditFieldView_
        extends OnboardingEditFieldView
        implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated into this view once, even when onFinishInflate runs again
     * after build.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Belongs to this view alone; init_ registers this view on it, and notifyViewChanged on it
     * triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OnboardingEditFieldView_(Context context) {
        super(context);
        init_();
    }

    public OnboardingEditFieldView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OnboardingEditFieldView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public OnboardingEditFieldView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static OnboardingEditFieldView build(Context context) {
        OnboardingEditFieldView_ instance = new OnboardingEditFieldView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is added before the notify call because onViewChanged looks up views that
            // exist only after inflation.
            inflate(getContext(), R.layout.sample_onboarding_edit_field_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap brackets both the listener registration and the two bean lookups, and
        // the previous notifier is restored afterwards so code outside this constructor keeps its
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roleManager = RoleManager_.getInstance_(getContext());
        authManager = AuthenticationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type fails with ClassCastException where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    public static OnboardingEditFieldView build(Context context, AttributeSet attrs) {
        OnboardingEditFieldView_ instance = new OnboardingEditFieldView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OnboardingEditFieldView build(Context context, AttributeSet attrs, int defStyleAttr) {
        OnboardingEditFieldView_ instance = new OnboardingEditFieldView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static OnboardingEditFieldView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        OnboardingEditFieldView_ instance = new OnboardingEditFieldView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fieldRoot = hasViews.internalFindViewById(R.id.fieldRoot);
        // A missing titleTextView id leaves the field null, and bind would then throw
        // NullPointerException.
        titleTextView = hasViews.internalFindViewById(R.id.titleTextView);
        View view_titleTextView = hasViews.internalFindViewById(R.id.titleTextView);
        // The tap listener goes on the edit text itself, not on fieldRoot, so taps elsewhere in
        // the row do not call handle.
        if (view_titleTextView != null) {
            view_titleTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OnboardingEditFieldView_.this.handle();
                }

            }
                    );
        }
    }

}
