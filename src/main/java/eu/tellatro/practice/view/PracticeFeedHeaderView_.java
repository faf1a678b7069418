/*
 * Concrete form of PracticeFeedHeaderView that inflates its layout, looks up the annotated child
 * views, wires the two click handlers and injects the application object. Each constructor calls
 * init_, which registers this instance on its own notifier. onFinishInflate then inflates the
 * layout once and fires that notifier, which calls onViewChanged, which finally runs init. The
 * build factories call onFinishInflate themselves because a view created in code gets no inflation
 * callback from the framework.
 */
package eu.tellatro.practice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import eu.tellatro.core.CoreApplication_;

import io.supercharge.shimmerlayout.ShimmerLayout;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PracticeFeedHeaderView_
        extends PracticeFeedHeaderView
        implements HasViews, OnViewChangedListener {

    /**
     * A per-instance notifier, so view lookups for this header are not delivered to other views
     * that are being built at the same time.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PracticeFeedHeaderView_(Context context) {
        super(context);
        init_();
    }

    public PracticeFeedHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PracticeFeedHeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public PracticeFeedHeaderView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Ensures the layout is inflated and the children are bound only on the first call to
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    public static PracticeFeedHeaderView build(Context context) {
        PracticeFeedHeaderView_ instance = new PracticeFeedHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view itself, so the child ids can be found with this view's
            // findViewById.
            inflate(getContext(), R.layout.view_practice_feed_header, this);
            onViewChangedNotifier_.notifyViewChanged((HasViews) this);
        }
        // The superclass callback runs on every call, even when the inflation step is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so that the listener registration lands on it. The
        // previous notifier is then restored, so any outer view still being built keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // app is set here rather than in onViewChanged, so it is available before any layout is
        // inflated.
        app = CoreApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type fails with a ClassCastException where the result
        // is assigned, not here.
        return (T) findViewById(id);
    }

    public static PracticeFeedHeaderView build(Context context, AttributeSet attrs) {
        PracticeFeedHeaderView_ instance = new PracticeFeedHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PracticeFeedHeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        PracticeFeedHeaderView_ instance = new PracticeFeedHeaderView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static PracticeFeedHeaderView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        PracticeFeedHeaderView_ instance = new PracticeFeedHeaderView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        patientImageView = hasViews.internalFindViewById(R.id.patientImageView);
        patientName = hasViews.internalFindViewById(R.id.patientName);
        patientBirth = hasViews.internalFindViewById(R.id.patientBirth);
        complaints = hasViews.internalFindViewById(R.id.complaints);
        shimmer = hasViews.internalFindViewById(R.id.shimmer);
        ingameButton = hasViews.internalFindViewById(R.id.ingameButton);
        // Listeners are attached only when the id exists in the inflated layout.
        if (complaints != null) {
            complaints.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PracticeFeedHeaderView_.this.complaintsButtonClicked();
                }
            });
        }
        if (ingameButton != null) {
            ingameButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PracticeFeedHeaderView_.this.ingameButtonButtonClicked();
                }
            });
        }
        // init runs last, after every field is assigned, because the loader it builds needs
        // shimmer and the text views.
        init();
    }

}
