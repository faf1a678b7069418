/*
 * Inflates the profile picture layout into the view and assigns its image view field. Each
 * constructor registers this instance with its own notifier. onFinishInflate inflates the layout
 * once and fires that notifier, which calls onViewChanged to look up the image view. The static
 * build methods construct the view and then call onFinishInflate themselves, so a view made in
 * code is ready for bind when it is returned.
 */
package eu.tellatro.onboarding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetYourPatientProfilePictureView_
    extends MeetYourPatientProfilePictureView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is added only once, since both build and the
     * framework can call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MeetYourPatientProfilePictureView_(Context context) {
        super(context);
        init_();
    }

    public MeetYourPatientProfilePictureView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MeetYourPatientProfilePictureView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public MeetYourPatientProfilePictureView_(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static MeetYourPatientProfilePictureView build(Context context) {
        MeetYourPatientProfilePictureView_ instance_ = new MeetYourPatientProfilePictureView_(context);
        // A view made in code gets no onFinishInflate from the framework, so it is called here to
        // inflate the layout and wire the image view.
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_meet_your_patient_profile, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeats that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current so the static register call attaches the listener
        // to it, then puts the previous notifier back.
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

    public static MeetYourPatientProfilePictureView build(Context context, AttributeSet attrs) {
        MeetYourPatientProfilePictureView_ instance_ = new MeetYourPatientProfilePictureView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static MeetYourPatientProfilePictureView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MeetYourPatientProfilePictureView_ instance_ = new MeetYourPatientProfilePictureView_(context,
                attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static MeetYourPatientProfilePictureView build(Context context, AttributeSet attrs, int defStyleAttr,
                                                          int defStyleRes) {
        MeetYourPatientProfilePictureView_ instance_ = new MeetYourPatientProfilePictureView_(context,
                attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast fails with ClassCastException if the view with this id is not a
        // RoundedImageView. An id missing from the layout leaves the field null.
        meetYourPatientImageView = ((RoundedImageView) hasViews.internalFindViewById(R.id.meetYourPatientImageView));
    }

}
