/*
 * Extends ImageSelectorItemView so that it inflates the item layout into itself, binds imageItem
 * and imageRoot, and calls handleImageSelectedClick when imageRoot is clicked. Each constructor
 * registers the view with its own notifier. Each build factory creates an instance and calls
 * onFinishInflate, which inflates the layout once and fires the notifier, so onViewChanged binds
 * the fields and then calls init. An instance made with a plain constructor gets its layout only
 * when onFinishInflate is called, as the framework does after inflating a view from XML.
 */
package eu.tellatro.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageSelectorItemView_
    extends ImageSelectorItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageSelectorItemView_(Context context) {
        super(context);
        init_();
    }

    public static ImageSelectorItemView build(Context context) {
        ImageSelectorItemView_ instance = new ImageSelectorItemView_(context);
        // Creating a view in code does not call onFinishInflate, so it is called here to inflate
        // and bind the children.
        instance.onFinishInflate();
        return instance;
    }

    public ImageSelectorItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ImageSelectorItemView build(Context context, AttributeSet attrs) {
        ImageSelectorItemView_ instance = new ImageSelectorItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public ImageSelectorItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ImageSelectorItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ImageSelectorItemView_ instance = new ImageSelectorItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public ImageSelectorItemView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static ImageSelectorItemView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ImageSelectorItemView_ instance = new ImageSelectorItemView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this view as the parent, so findViewById on this view finds the item's
            // children.
            inflate(getContext(), R.layout.view_image_selector_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs every time, even when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes the registration land on it; the previous
        // notifier is restored so other views' registrations are untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageItem = ((ImageView) hasViews.internalFindViewById(R.id.imageItem));
        imageRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.imageRoot));
        {
            View view = ((View) hasViews.internalFindViewById(R.id.imageRoot));
            // Null when the layout has no such view, and then no click handler is set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageSelectorItemView_.this.handleImageSelectedClick();
                    }
                });
            }
        }
        // Called last so init sees the bound fields.
        init();
    }

}
