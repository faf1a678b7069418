/*
 * Subclass that fills in the annotated members of LocationListItemView. Its constructors get the
 * RoleManager through RoleManager_.getInstance_. The first onFinishInflate inflates the row layout
 * into this view, looks up the child views and attaches the root click listener that calls
 * openDiagnosisList. The static build methods construct an instance and call onFinishInflate at
 * once, so a row made in code is usable as soon as it is returned.
 */
package eu.tellatro.new_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.registration.controller.RoleManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationListItemView_
        extends LocationListItemView
        implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that a later call does not inflate a second copy of the
     * layout into this view.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds the listeners registered in init_, which here is this view itself; notifyViewChanged
     * on it runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LocationListItemView_(Context context) {
        super(context);
        init_();
    }

    public LocationListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LocationListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public LocationListItemView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static LocationListItemView build(Context context) {
        LocationListItemView_ instance = new LocationListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Until this block runs, every @ViewById field is null, so a bind call must come after
        // inflation.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sample_location_list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in while this view registers as a listener, so the
        // registration lands on it. The previous notifier is then restored, so whatever was
        // registering before this constructor is not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roleManager = RoleManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return ((T) findViewById(id));
    }

    public static LocationListItemView build(Context context, AttributeSet attrs) {
        LocationListItemView_ instance = new LocationListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LocationListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        LocationListItemView_ instance = new LocationListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static LocationListItemView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LocationListItemView_ instance = new LocationListItemView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        diagnosisTitle = hasViews.internalFindViewById(R.id.diagnosisTitle);
        rightArrow = hasViews.internalFindViewById(R.id.rightArrow);
        root = hasViews.internalFindViewById(R.id.root);
        itemHeader = hasViews.internalFindViewById(R.id.itemHeader);
        diagnosisHeaderTitle = hasViews.internalFindViewById(R.id.diagnosisHeaderTitle);
        View view_root = hasViews.internalFindViewById(R.id.root);
        // The click listener is attached only when a root view exists, so a layout without it
        // gives rows that ignore taps.
        if (view_root != null) {
            view_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LocationListItemView_.this.openDiagnosisList();
                }

            }
                    );
        }
    }

}
