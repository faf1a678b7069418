/*
 * Breadcrumb view together with its layout. Construction registers the view with its own notifier,
 * and onFinishInflate inflates view_breadcrumbs_item once and fires that notifier. onViewChanged
 * then stores the title and root views that bind later uses. No click wiring happens here, because
 * bind installs the listener for each item.
 */
package eu.tellatro.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationBreadcrumbItemView_
    extends NavigationBreadcrumbItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation when onFinishInflate is reached both from build and from XML
     * inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NavigationBreadcrumbItemView_(Context context) {
        super(context);
        init_();
    }

    public NavigationBreadcrumbItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NavigationBreadcrumbItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creating the view in code needs this explicit onFinishInflate call. Without it,
     * displayNameView and root stay null and bind throws.
     */
    public static NavigationBreadcrumbItemView build(Context context) {
        NavigationBreadcrumbItemView_ instance = new NavigationBreadcrumbItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_breadcrumbs_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Nothing is injected here. The notifier swap only registers this view as the listener of its
     * own notifier and then restores the previous one.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static NavigationBreadcrumbItemView build(Context context, AttributeSet attrs) {
        NavigationBreadcrumbItemView_ instance = new NavigationBreadcrumbItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NavigationBreadcrumbItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        NavigationBreadcrumbItemView_ instance = new NavigationBreadcrumbItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks either id, that field stays null and bind throws when it
        // dereferences it.
        displayNameView = ((TextView) hasViews.internalFindViewById(R.id.displayNameView));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
    }

}
