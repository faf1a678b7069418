/*
 * Subclass of EditFieldWithTitleView that inflates its layout, finds the two text fields and
 * supplies the base class's managers, using the AndroidAnnotations view-change notifier. Each
 * constructor runs init_, which registers this object as a listener on its own notifier and
 * fetches the role and authentication managers. onFinishInflate inflates the layout once and then
 * notifies, which runs onViewChanged to look up the fields and attach their click handlers. Views
 * created in Java code should come from a build method, since Android calls onFinishInflate on its
 * own only for views inflated from XML.
 */
package eu.tellatro.registration.view;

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

public final class EditFieldWithTitleView_
    extends EditFieldWithTitleView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated at most once; a repeated call skips
     * straight to the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EditFieldWithTitleView_(Context context) {
        super(context);
        init_();
    }

    public EditFieldWithTitleView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EditFieldWithTitleView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public EditFieldWithTitleView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static EditFieldWithTitleView build(Context context) {
        EditFieldWithTitleView_ instance_ = new EditFieldWithTitleView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before the notification, because onViewChanged finds the fields
            // among the children this call adds.
            inflate(getContext(), R.layout.view_field_edit_with_title, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's own notifier so the registration below lands on it, then restores
        // the previous notifier so objects created afterwards register where they did before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Managers are set in the constructor, so they are ready before any bind call.
        roleManager = RoleManager_.getInstance_(getContext());
        authManager = AuthenticationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static EditFieldWithTitleView build(Context context, AttributeSet attrs) {
        EditFieldWithTitleView_ instance_ = new EditFieldWithTitleView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static EditFieldWithTitleView build(Context context, AttributeSet attrs, int defStyleAttr) {
        EditFieldWithTitleView_ instance_ = new EditFieldWithTitleView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static EditFieldWithTitleView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        EditFieldWithTitleView_ instance_ = new EditFieldWithTitleView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either lookup may return null if the layout lacks that id; the click listeners below are
        // attached only to fields that were found.
        titleTextView = (EditText) hasViews.internalFindViewById(R.id.titleTextView);
        preTitleTextView = (EditText) hasViews.internalFindViewById(R.id.preTitleTextView);
        {
            View view = (View) preTitleTextView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditFieldWithTitleView_.this.handlePreTitleTextViewClick();
                    }
                });
            }
        }
        {
            View view = (View) titleTextView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditFieldWithTitleView_.this.handletitleTextViewClick();
                    }
                });
            }
        }
    }

}
