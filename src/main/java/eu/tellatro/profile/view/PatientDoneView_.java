/*
 * Wraps PatientDoneView so that its layout is inflated once and its view fields and click handler
 * are bound right after. Each constructor registers the instance with its own change notifier.
 * onFinishInflate then inflates the layout and fires that notifier, which calls onViewChanged to
 * look up the child views and hook the root's click to openPatient. The build factories run
 * onFinishInflate themselves, since a view made in code gets no inflate callback.
 */
package eu.tellatro.profile.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

public final class PatientDoneView_ extends PatientDoneView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when both a build factory and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public PatientDoneView_(Context context) {
        super(context);
        init_();
    }

    public PatientDoneView_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PatientDoneView_(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static PatientDoneView build(Context context) {
        PatientDoneView_ instance = new PatientDoneView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_patient_done, this);
            // Notifies before super.onFinishInflate, so the fields are already set when the
            // parent's callback runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in only long enough to register the listener, then restores
        // the previous one so outer views keep their own.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong type fails with ClassCastException where the result is
        // assigned, not here.
        return (T) findViewById(id);
    }

    public static PatientDoneView build(Context context, android.util.AttributeSet attrs) {
        PatientDoneView_ instance = new PatientDoneView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PatientDoneView build(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        PatientDoneView_ instance = new PatientDoneView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        innerRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.innerRoot));
        patientNameView = ((TextView) hasViews.internalFindViewById(R.id.patientNameView));
        diagnosisView = ((TextView) hasViews.internalFindViewById(R.id.diagnosisView));
        xpView = ((TextView) hasViews.internalFindViewById(R.id.xpView));
        correctnessView = ((TextView) hasViews.internalFindViewById(R.id.correctnessView));
        patientCard = ((LinearLayout) hasViews.internalFindViewById(R.id.patientCard));
        // Clicks are hooked only when the layout has a root view; without it the other fields
        // still bind but the view never calls openPatient.
        if (root != null) {
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PatientDoneView_.this.openPatient();
                }
            });
        }
    }
}
