/*
 * Builds the diagnosis dialog view. Each constructor registers the view with its own view-change
 * notifier and sets `app`. onFinishInflate then inflates view_diagnosis_dialog into the view once
 * and fires that notifier. onViewChanged looks up the three diagnosis name labels, the title, the
 * email field and both buttons, and routes the buttons to handleOkClick and handleCancelClick. The
 * build factories are for creating the view in code, where the framework does not call
 * onFinishInflate on its own.
 */
package eu.tellatro.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiagnosisDialogView_
    extends DiagnosisDialogView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is reached both from build
     * and from XML inflation, which would otherwise add a second copy of the children.
     */
    private boolean alreadyInflated_ = false;

    /**
     * A notifier for this instance alone. init_ registers the view with it, so notifyViewChanged
     * in onFinishInflate reaches only this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DiagnosisDialogView_(Context context) {
        super(context);
        init_();
    }

    public DiagnosisDialogView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DiagnosisDialogView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public DiagnosisDialogView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Calls onFinishInflate right after construction, so the layout and view fields are ready
     * before the caller uses the returned view.
     */
    public static DiagnosisDialogView build(Context context) {
        DiagnosisDialogView_ instance = new DiagnosisDialogView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_diagnosis_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier the static current one just long enough to register the view,
     * then restores the previous one so a view being constructed around this one keeps its own.
     * `app` is set here, before inflation, so the click handlers can use it.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A wrong view type fails with ClassCastException at the caller's
        // cast, and an id missing from the layout gives null.
        return ((T) findViewById(id));
    }

    public static DiagnosisDialogView build(Context context, AttributeSet attrs) {
        DiagnosisDialogView_ instance = new DiagnosisDialogView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DiagnosisDialogView build(Context context, AttributeSet attrs, int defStyleAttr) {
        DiagnosisDialogView_ instance = new DiagnosisDialogView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static DiagnosisDialogView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        DiagnosisDialogView_ instance = new DiagnosisDialogView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        diagnosisName = ((TextView) hasViews.internalFindViewById(R.id.diagnosisName));
        diagnosisName_2 = ((TextView) hasViews.internalFindViewById(R.id.diagnosisName_2));
        diagnosisName_3 = ((TextView) hasViews.internalFindViewById(R.id.diagnosisName_3));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        editEmailAddress = ((EditText) hasViews.internalFindViewById(R.id.editEmailAddress));
        rightButton = ((FancyButton) hasViews.internalFindViewById(R.id.rightButton));
        leftButton = ((FancyButton) hasViews.internalFindViewById(R.id.leftButton));
        // A button is wired only if its id exists in the inflated layout. Otherwise the field
        // stays null and no listener is set.
        if (rightButton != null) {
            rightButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View viewArg) {
                    handleOkClick();
                }

            }
            );
        }
        if (leftButton != null) {
            leftButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View viewArg) {
                    handleCancelClick();
                }

            }
            );
        }
    }

}
