/*
 * Builds on the AndroidAnnotations view API to wire up EditFieldView. Its constructors fetch the
 * RoleManager and AuthenticationManager instances through getInstance_. onFinishInflate inflates
 * the edit-field layout once, and the resulting view-changed notification looks up the field root
 * and the EditText and routes taps on the EditText to handle. The build factories call
 * onFinishInflate so views made in code are complete before bind, which uses titleTextView without
 * a null check.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.AuthenticationManager_;
import eu.tellatro.registration.controller.RoleManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditFieldView_ extends EditFieldView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from inflating the layout a second time if it is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EditFieldView_(Context context) {
        super(context);
        init_();
    }

    public EditFieldView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EditFieldView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public EditFieldView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_field_edit, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current while it registers as listener, then the previous
        // one is put back so views being built around it keep their own notifications.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roleManager = RoleManager_.getInstance_(getContext());
        // Both managers are set during construction, before bind passes them to SetFieldTitle.
        authManager = AuthenticationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static EditFieldView build(Context context) {
        EditFieldView_ instance = new EditFieldView_(context);
        // Views created with new are not finished by an inflater, so the factory triggers
        // inflation and view lookup itself.
        instance.onFinishInflate();
        return instance;
    }

    public static EditFieldView build(Context context, AttributeSet attrs) {
        EditFieldView_ instance = new EditFieldView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EditFieldView build(Context context, AttributeSet attrs, int defStyleAttr) {
        EditFieldView_ instance = new EditFieldView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static EditFieldView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        EditFieldView_ instance = new EditFieldView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fieldRoot = hasViews.internalFindViewById(R.id.fieldRoot);
        titleTextView = hasViews.internalFindViewById(R.id.titleTextView);
        // Taps reach handle only when the layout provides titleTextView.
        if (titleTextView!= null) {
            titleTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    EditFieldView_.this.handle();
                }

            }
            );
        }
    }

}
