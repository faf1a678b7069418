/*
 * Adds view inflation and dependency wiring to AchievementView through the AndroidAnnotations view
 * API. Each constructor runs init_, which registers this view on its own OnViewChangedNotifier and
 * fetches the AssetManager_ instance. onFinishInflate then inflates view_achievement into this
 * view and fires the notifier. That runs onViewChanged, which looks up the child views and
 * attaches the click handler. Code that creates the view directly should use a build method, which
 * calls onFinishInflate itself.
 */
package eu.tellatro.profile.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.db.AssetManager_;

public final class AchievementView_
    extends AchievementView
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and wired only once, even when both build
     * and the framework call it.
     */
    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public AchievementView_(Context context) {
        super(context);
        init_();
    }

    public AchievementView_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AchievementView_(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Calling onFinishInflate by hand is what inflates the layout for views created in code, since
     * Android calls it on its own only after XML inflation.
     */
    public static AchievementView build(Context context) {
        AchievementView_ instance = new AchievementView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this view as parent, adding the layout's children here.
            // notifyViewChanged must follow so the fields are looked up after the children exist.
            inflate(getContext(), R.layout.view_achievement, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super.onFinishInflate still runs on repeat calls; only the inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in the view's own notifier makes registerOnViewChangedListener target it.
        // Restoring the previous one keeps any outer component's registration intact.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        assetManager = AssetManager_.getInstance_(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view's own hierarchy, which holds the inflated layout.
        return ((T) findViewById(id));
    }

    public static AchievementView build(Context context, android.util.AttributeSet attrs) {
        AchievementView_ instance = new AchievementView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AchievementView build(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        AchievementView_ instance = new AchievementView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        achievementIcon = ((ImageView) hasViews.internalFindViewById(R.id.achievementIcon));
        achievementTitleView = ((TextView) hasViews.internalFindViewById(R.id.achievementTitleView));
        achievementDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.achievementDescriptionView));
        achievementsItemRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.achievementsItemRoot));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        innerRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.innerRoot));
        scoredPointsContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.scoredPointsContainer));
        scoredPointsTextView = ((TextView) hasViews.internalFindViewById(R.id.scoredPointsTextView));
        {
            // The listener is attached only when the layout has achievementsItemRoot; a click
            // calls openProfileFragment.
            if (achievementsItemRoot!= null) {
                achievementsItemRoot.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openProfileFragment();
                    }

                });
            }
        }
    }

}
