/*
 * Subclass of PasswordFieldView that inflates the password layout, finds the input and supplies
 * the role and authentication managers, using the AndroidAnnotations view-change notifier. Each
 * constructor runs init_, which registers this object on its own notifier and fetches both
 * managers. onFinishInflate inflates once and then notifies, so onViewChanged can look up the
 * input. The build methods call onFinishInflate directly, since Android makes that call on its own
 * only for views inflated from XML.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.AuthenticationManager_;
import eu.tellatro.registration.controller.RoleManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswordFieldView_
    extends PasswordFieldView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the password layout is added at most once per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PasswordFieldView_(Context context) {
        super(context);
        init_();
    }

    public PasswordFieldView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PasswordFieldView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public PasswordFieldView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static PasswordFieldView build(Context context) {
        PasswordFieldView_ instance_ = new PasswordFieldView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The notification after inflation is what sets the password field, so the order of
            // these two calls matters.
            inflate(getContext(), R.layout.view_password_field, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this view's notifier current so the static registration below attaches
        // to it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both managers are fetched in the constructor, before inflation, so they are available
        // whenever bind is called.
        roleManager = RoleManager_.getInstance_(getContext());
        authManager = AuthenticationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static PasswordFieldView build(Context context, AttributeSet attrs) {
        PasswordFieldView_ instance_ = new PasswordFieldView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static PasswordFieldView build(Context context, AttributeSet attrs, int defStyleAttr) {
        PasswordFieldView_ instance_ = new PasswordFieldView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static PasswordFieldView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        PasswordFieldView_ instance_ = new PasswordFieldView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only a lookup; this view attaches no click handlers, and the field stays null if the
        // layout lacks the id.
        password = (TextInputEditText) hasViews.internalFindViewById(R.id.password);
    }

}
