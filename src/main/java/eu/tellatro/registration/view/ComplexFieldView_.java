/*
 * Builds on the AndroidAnnotations view API to wire up ComplexFieldView. Its constructors fetch
 * the RoleManager instance. onFinishInflate inflates the complex-field layout once, and the
 * resulting view-changed notification looks up the root and title views and routes a tap on the
 * root to handleComplexFieldClick. The build factories call onFinishInflate themselves, so views
 * made in code have their layout and views before bind is called.
 */
package eu.tellatro.registration.view;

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

public final class ComplexFieldView_ extends ComplexFieldView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from adding the layout a second time if it is called again; later
     * calls only reach the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ComplexFieldView_(Context context) {
        super(context);
        init_();
    }

    public ComplexFieldView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ComplexFieldView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ComplexFieldView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_field_complex, this);
            // Runs onViewChanged now that the layout's children exist, filling root and
            // fieldTitleTextView.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current while it registers as listener, so onViewChanged is
        // tied to this instance; the previous notifier is then restored so views being built
        // around it keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // RoleManager is assigned during construction, before any bind call can use it.
        roleManager = RoleManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ComplexFieldView build(Context context) {
        ComplexFieldView_ instance = new ComplexFieldView_(context);
        // Views created with new don't get onFinishInflate from an inflater, so the factory calls
        // it to inflate the layout before returning.
        instance.onFinishInflate();
        return instance;
    }

    public static ComplexFieldView build(Context context, AttributeSet attrs) {
        ComplexFieldView_ instance = new ComplexFieldView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ComplexFieldView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ComplexFieldView_ instance = new ComplexFieldView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ComplexFieldView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ComplexFieldView_ instance = new ComplexFieldView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        root = hasViews.internalFindViewById(R.id.root);
        fieldTitleTextView = hasViews.internalFindViewById(R.id.fieldTitleTextView);
        // Without a root view in the layout the field gets no click handling.
        if (root!= null) {
            root.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    ComplexFieldView_.this.handleComplexFieldClick();
                }

            }
            );
        }
    }

}
