/*
 * Builds a specialization card by inflating view_practice_specialization_card into itself and
 * assigning the parent's view fields. The constructor injects the AssetManager singleton and
 * registers this object with its own notifier. onFinishInflate inflates the layout once and fires
 * that notifier, which calls onViewChanged to look up the views and then init. build runs both
 * steps, so bind can be called right after it.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.view.View;

import com.tellatro.patientapp.R;

import eu.tellatro.db.AssetManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PracticeSpecializationCardView_
    extends PracticeSpecializationCardView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PracticeSpecializationCardView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly because the view is created in code, not from XML.
     */
    public static PracticeSpecializationCardView build(Context context) {
        PracticeSpecializationCardView_ instance = new PracticeSpecializationCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_practice_specialization_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The own notifier is current only while this object registers and the asset manager is
        // fetched, then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        assetManager = AssetManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        specializationImageView = hasViews.internalFindViewById(R.id.specializationImageView);
        lockedImageView = hasViews.internalFindViewById(R.id.lockedImageView);
        specializationTitleView = hasViews.internalFindViewById(R.id.specializationTitleView);
        progressBar1 = hasViews.internalFindViewById(R.id.progressBar1);
        progressBar2 = hasViews.internalFindViewById(R.id.progressBar2);
        progressBar3 = hasViews.internalFindViewById(R.id.progressBar3);
        root = hasViews.internalFindViewById(R.id.root);
        cardViewRoot = hasViews.internalFindViewById(R.id.cardViewRoot);
        innerRoot = hasViews.internalFindViewById(R.id.innerRoot);
        banner = hasViews.internalFindViewById(R.id.banner);
        leftBanner = hasViews.internalFindViewById(R.id.leftBanner);
        // Called after every field is set, so init's isAfterViews flag is true only once the views
        // exist.
        init();
    }

}
