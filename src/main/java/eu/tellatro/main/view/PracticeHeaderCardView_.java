/*
 * Builds the practice header card by inflating the view_practice_header_card layout into itself
 * and filling the parent class's fields. The constructor calls init_, which injects the
 * application, onboarding manager and web server service singletons and registers this object with
 * its own notifier. onFinishInflate then inflates the layout and fires that notifier, which calls
 * onViewChanged to look up every child view, wire the random patient button and finally call init.
 * build runs both steps, so bind and the tooltip handlers can only use the views after it returns.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.view.View;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PracticeHeaderCardView_
    extends PracticeHeaderCardView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflation so that a second onFinishInflate call does not add the layout's
     * children a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PracticeHeaderCardView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Runs onFinishInflate by hand because the view is created in code rather than inflated from
     * XML, and the views exist only after that call.
     */
    public static PracticeHeaderCardView build(Context context) {
        PracticeHeaderCardView_ instance = new PracticeHeaderCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_practice_header_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The own notifier is made current only while the singletons are fetched and this object
        // is registered, then the previous one is restored, so listeners registered elsewhere are
        // not fired by this view's inflation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        onBoardingManager = OnBoardingManager_.getInstance_(getContext());
        webServerService = WebServerService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Each lookup searches this view's inflated children by id, so a field stays null if the
     * layout lacks that id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        firstNameView = hasViews.internalFindViewById(R.id.firstNameView);
        lastNameView = hasViews.internalFindViewById(R.id.lastNameView);
        experienceCountView = hasViews.internalFindViewById(R.id.experienceCountView);
        experienceTitleView = hasViews.internalFindViewById(R.id.experienceTitleView);
        specializationTitle = hasViews.internalFindViewById(R.id.specializationTitle);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        currentLevelName = hasViews.internalFindViewById(R.id.currentLevelName);
        nextLevelName = hasViews.internalFindViewById(R.id.nextLevelName);
        bottomPlaceHolderView = hasViews.internalFindViewById(R.id.bottomPlaceHolderView);
        userProfileImage = hasViews.internalFindViewById(R.id.userProfileImage);
        specializationWebView = hasViews.internalFindViewById(R.id.specializationWebView);
        PracticeHeaderLinearLayout = hasViews.internalFindViewById(R.id.PracticeHeaderLinearLayout);
        progressbarContainer = hasViews.internalFindViewById(R.id.progressbarContainer);
        userInfoTextContainer = hasViews.internalFindViewById(R.id.userInfoTextContainer);
        userInfoContainer = hasViews.internalFindViewById(R.id.userInfoContainer);
        practiceHeaderCard = hasViews.internalFindViewById(R.id.practiceHeaderCard);
        userInfoText1 = hasViews.internalFindViewById(R.id.userInfoText1);
        userInfoText2 = hasViews.internalFindViewById(R.id.userInfoText2);
        userInfoText3 = hasViews.internalFindViewById(R.id.userInfoText3);
        userInfoSubText1 = hasViews.internalFindViewById(R.id.userInfoSubText1);
        userInfoSubText2 = hasViews.internalFindViewById(R.id.userInfoSubText2);
        userInfoSubText3 = hasViews.internalFindViewById(R.id.userInfoSubText3);
        // The random patient button is optional: without it no click listener is set and
        // getRandomPatientClicked is never reached from here.
        View view_random_patient_fab = hasViews.internalFindViewById(R.id.random_patient_fab);
        if (view_random_patient_fab!= null) {
            view_random_patient_fab.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    PracticeHeaderCardView_.this.getRandomPatientClicked();
                }
            });
        }
        // Runs last, after every field is assigned, so the parent's init can rely on the views.
        init();
    }

}
