/*
 * Inflates the severity row layout into the view and assigns its five child view fields. Each
 * constructor registers this instance with its own notifier. onFinishInflate inflates the layout
 * once and fires that notifier, which calls onViewChanged to look up the root layout, title,
 * label, icon and separator by id. The static build methods construct the view and then call
 * onFinishInflate themselves, so a view made in code is ready for bind when it is returned.
 */
package eu.tellatro.onboarding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetYourPatientSeverityView_
    extends MeetYourPatientSeverityView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is not inflated twice when both build and the
     * framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MeetYourPatientSeverityView_(Context context) {
        super(context);
        init_();
    }

    public MeetYourPatientSeverityView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MeetYourPatientSeverityView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public MeetYourPatientSeverityView_(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static MeetYourPatientSeverityView build(Context context) {
        MeetYourPatientSeverityView_ instance_ = new MeetYourPatientSeverityView_(context);
        // Views made in code get no onFinishInflate from the framework, so it is called here to
        // inflate the layout and wire the fields.
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_meet_your_patient_severity, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass callback is reached whether or not this call inflated anything.
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current only while registering. The listener therefore
        // lands on it, and the previous notifier is restored for other views.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier
            .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static MeetYourPatientSeverityView build(Context context, AttributeSet attrs) {
        MeetYourPatientSeverityView_ instance_ = new MeetYourPatientSeverityView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static MeetYourPatientSeverityView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MeetYourPatientSeverityView_ instance_ = new MeetYourPatientSeverityView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static MeetYourPatientSeverityView build(Context context, AttributeSet attrs, int defStyleAttr,
                                                    int defStyleRes) {
        MeetYourPatientSeverityView_ instance_ = new MeetYourPatientSeverityView_(context, attrs, defStyleAttr,
                defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the declared type, so a layout view of another type throws
        // ClassCastException. A missing id leaves that field null, and bind then fails when it
        // uses it.
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        yourPatientSeverityTitleView = ((TextView) hasViews.internalFindViewById(R.id.yourPatientSeverityTitleView));
        yourPatientSeverityTagTitleView = ((TextView) hasViews
                .internalFindViewById(R.id.yourPatientSeverityTagTitleView));
        yourPatientSeverityTagIconView = ((ImageView) hasViews
                .internalFindViewById(R.id.yourPatientSeverityTagIconView));
        separatorLine = ((View) hasViews.internalFindViewById(R.id.separatorLine));

    }

}
