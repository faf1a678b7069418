/*
 * Extends OnboardingEditFieldWithTitle with the AndroidAnnotations wiring that the base view
 * depends on: it looks up the two managers on construction, inflates the layout, and fills
 * titleTextView and preTitleTextView with click handlers. Each constructor runs init_, which
 * registers this view on its own notifier. Inflation in onFinishInflate then fires that notifier,
 * which calls onViewChanged to look up and wire the fields. Views created in code must go through
 * a build method, because those call onFinishInflate themselves, while views inflated from XML get
 * that call from the framework. bind on the base class only works after this sequence.
 */
package eu.tellatro.new_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.AuthenticationManager_;
import eu.tellatro.registration.controller.RoleManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnboardingEditFieldWithTitle_
        extends OnboardingEditFieldWithTitle
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice if onFinishInflate is reached both from build and
     * again later.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OnboardingEditFieldWithTitle_(Context context) {
        super(context);
        init_();
    }

    public OnboardingEditFieldWithTitle_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OnboardingEditFieldWithTitle_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public OnboardingEditFieldWithTitle_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static OnboardingEditFieldWithTitle build(Context context) {
        OnboardingEditFieldWithTitle_ instance = new OnboardingEditFieldWithTitle_(context);
        // A view created with new is never finished by an inflater, so this call is what loads the
        // child views and triggers onViewChanged.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children to this view; the id lookups in onViewChanged depend on
            // it.
            inflate(getContext(), R.layout.sample_onboarding_edit_field_with_title, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only so that the registration on the next line lands on this
        // view's own notifier; the previous one is restored afterwards so other objects under
        // construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roleManager = RoleManager_.getInstance_(getContext());
        authManager = AuthenticationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static OnboardingEditFieldWithTitle build(Context context, AttributeSet attrs) {
        OnboardingEditFieldWithTitle_ instance = new OnboardingEditFieldWithTitle_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OnboardingEditFieldWithTitle build(Context context, AttributeSet attrs, int defStyleAttr) {
        OnboardingEditFieldWithTitle_ instance = new OnboardingEditFieldWithTitle_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static OnboardingEditFieldWithTitle build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        OnboardingEditFieldWithTitle_ instance = new OnboardingEditFieldWithTitle_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleTextView = (EditText) hasViews.internalFindViewById(R.id.titleTextView);
        preTitleTextView = (EditText) hasViews.internalFindViewById(R.id.preTitleTextView);
        // The null checks keep a layout that lacks one of the ids from crashing here; the matching
        // field then stays null and bind will fail on it.
        if (preTitleTextView != null) {
            preTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnboardingEditFieldWithTitle_.this.handlePreTitleTextViewClick();
                }
            });
        }
        if (titleTextView != null) {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnboardingEditFieldWithTitle_.this.handletitleTextViewClick();
                }
            });
        }
    }

}
