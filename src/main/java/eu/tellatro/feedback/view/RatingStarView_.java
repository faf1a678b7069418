/*
 * Subclass that inflates the star layout, binds its image, two tap areas and container, wires the
 * taps and runs init. The constructors register the instance as a listener on a private notifier.
 * onFinishInflate, called by build or by the framework, inflates once and fires the notifier.
 * onViewChanged then looks up the children, attaches the click listeners and calls init last. init
 * must come last because its layout callback reads starView and clickHandlerContainer.
 */
package eu.tellatro.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RatingStarView_
        extends RatingStarView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation and listener wiring to one pass when onFinishInflate is called more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RatingStarView_(Context context) {
        super(context);
        init_();
    }

    public RatingStarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RatingStarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public RatingStarView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * The rating widget builds its stars with this method, and it inflates them immediately
     * through onFinishInflate.
     */
    public static RatingStarView build(Context context) {
        RatingStarView_ instance = new RatingStarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_rating_star, this);
            // Calls onViewChanged while the newly inflated children are in place.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Only this instance's notifier receives the registration, and the previous shared
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatch fails at the casts in onViewChanged.
        return (T) findViewById(id);
    }

    public static RatingStarView build(Context context, AttributeSet attrs) {
        RatingStarView_ instance = new RatingStarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RatingStarView build(Context context, AttributeSet attrs, int defStyleAttr) {
        RatingStarView_ instance = new RatingStarView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static RatingStarView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        RatingStarView_ instance = new RatingStarView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        starView = (ImageView) hasViews.internalFindViewById(R.id.starView);
        leftStarSide = hasViews.internalFindViewById(R.id.leftStarSide);
        rightStarSide = hasViews.internalFindViewById(R.id.rightStarSide);
        clickHandlerContainer = (LinearLayout) hasViews.internalFindViewById(R.id.clickHandlerContainer);
        // A layout without a left tap area is allowed; that half then never sends a value.
        if (leftStarSide != null) {
            leftStarSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes to the parent's handler, which reads the current state and picks the
                    // value to report.
                    RatingStarView_.this.handleLeftSideClick();
                }
            });
        }
        // The same null check for the right half.
        if (rightStarSide != null) {
            rightStarSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RatingStarView_.this.handleRightSideClick();
                }
            });
        }
        // Called after the lookups because init uses starView and clickHandlerContainer.
        init();
    }

}
