/*
 * Tappable onboarding field made of a title text view that shows either a hint from
 * SetOnboardingFieldTitle or text set directly. A tap on root posts OpenedOnboardingFieldEvent
 * carrying the bound field and this view, so the listener knows which field was opened and which
 * view to update.
 */
package eu.tellatro.new_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.new_login.event.OpenedOnboardingFieldEvent;
import eu.tellatro.new_login.helper.SetOnboardingFieldTitle;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EViewGroup(R.layout.sample_onboarding_complex_field_view)
public class OnboardingComplexFieldView extends CoreView {

    @Bean
    protected RoleManager roleManager;

    @ViewById
    protected TextView fieldTitleTextView;
    @ViewById
    protected RelativeLayout root;

    protected RegistrationField field;

    public OnboardingComplexFieldView(Context context) {
        super(context);
    }

    public OnboardingComplexFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardingComplexFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnboardingComplexFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must come after inflation, because fieldTitleTextView is null before that. It is also the
     * only place the field is stored for the tap event.
     */
    public void bind(RegistrationField field) {
        this.field = field;
        SetOnboardingFieldTitle.setComplexFieldTitle(field, getContext(), roleManager,
                fieldTitleTextView);
    }

    /**
     * Changes only the displayed text; the stored field and the hint stay as they were.
     */
    public void bind(String string) {
        fieldTitleTextView.setText(string);
    }

    public void setTitle(String string) {
        fieldTitleTextView.setText(string);
    }

    public String getTitle(String title) {
        // Returns the current display text, which is an empty string when only the hint has been
        // set.
        return fieldTitleTextView.getText().toString();
    }

    @Click({R.id.root})
    protected void handleComplexFieldClick() {
        OpenedOnboardingFieldEvent openedOnboardingFieldEvent = new
                OpenedOnboardingFieldEvent(field, OnboardingComplexFieldView.this);
        EventBus.getDefault().post(openedOnboardingFieldEvent);
    }
}
