package eu.tellatro.main.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tellatro.patientapp.R;

import eu.tellatro.EditProfileActivity_;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreView;
import eu.tellatro.main.event.GetRandomPatientEvent;
import eu.tellatro.main.event.ShowGetRandomPatientToolTip;
import eu.tellatro.main.event.ShowSpecializationTooltip;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.shared.ProfileImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***********************************************************
 * This class creates the card at the top of the
 * "Practice" screen, that shows some information
 * about the user, including his name, current rank,
 * and experiance level. Also holds a webview that
 * displays important announcements.
 ***********************************************************/
public class PracticeHeaderCardView extends CoreView {

    /**
     * These view fields stay null until PracticeHeaderCardView_ assigns them in onViewChanged, so
     * bind must only run on an instance from that subclass.
     */
    TextView firstNameView;
    TextView lastNameView;
    TextView experienceCountView;
    TextView experienceTitleView;
    TextView specializationTitle;
    ProgressBar progressBar;
    TextView currentLevelName;
    TextView nextLevelName;
    View bottomPlaceHolderView;
    ProfileImageView userProfileImage;
    WebView specializationWebView;
    CoreApplication app;
    OnBoardingManager onBoardingManager;
    LinearLayout PracticeHeaderLinearLayout, progressbarContainer;
    RelativeLayout userInfoTextContainer, userInfoContainer;
    CardView practiceHeaderCard;
    TextView userInfoText1, userInfoText2, userInfoText3;
    TextView userInfoSubText1, userInfoSubText2, userInfoSubText3;
    WebServerService webServerService;

    public PracticeHeaderCardView(Context context) {
        super(context);
    }

    /**
     * Decides which parts bind shows, and how the random patient button and the onboarding
     * tooltips behave.
     */
    public enum Version {
        PRACTICE, PROFILE
    }

    protected Version inVersion; //Version of the view of the Header, could be either PRACTICE or PROFILE

    /* Called once the views have been bound */
    void init() {

    }

    /**
     * Fills every view from mainScreenDTO. A null DTO leaves the views as they were. inVersion is
     * still stored in that case, so clicks and tooltips follow the last version passed.
     */
    public void bind(Version inVersion, MainScreenDTO mainScreenDTO) {

        this.inVersion = inVersion;
        if (mainScreenDTO != null) {
            firstNameView.setText(mainScreenDTO.getPracticeScreen().getProfileSummary().getUserBadge().getFirstName());
            lastNameView.setText(mainScreenDTO.getPracticeScreen().getProfileSummary().getUserBadge().getLastName());
            experienceCountView.setText(getResources().getString(R.string.XPFormat, mainScreenDTO.getPracticeScreen().getProfileSummary().getXp()));
            experienceTitleView.setText(mainScreenDTO.getPracticeScreen().getProfileSummary().getRank().getName());
            currentLevelName.setText(mainScreenDTO.getPracticeScreen().getProfileSummary().getRank().getName());
            nextLevelName.setText(mainScreenDTO.getPracticeScreen().getProfileSummary().getNextRank().getName());

            // update xp bar
            progressBar.setMax(mainScreenDTO.getPracticeScreen().getProfileSummary().getNextRank().getRequiredXp() - mainScreenDTO.getPracticeScreen().getProfileSummary().getRank().getRequiredXp());
            // The bar shows XP earned since the current rank. For example, 1200 XP with a current
            // rank threshold of 1000 gives progress 200. The maximum is the XP between the
            // current and next rank thresholds.
            progressBar.setProgress(mainScreenDTO.getPracticeScreen().getProfileSummary().getXp() - mainScreenDTO.getPracticeScreen().getProfileSummary().getRank().getRequiredXp());
            //update profile image

            if (mainScreenDTO.getProfileScreen().getProfileSummary().getUserBadge().getUserPhotoURI() != null) { 
                // The photo comes from the profile screen, not the practice screen. With no URI,
                // the image bound last stays.
                userProfileImage.bind(ProfileImageView.Size.BASE, mainScreenDTO.getProfileScreen().getProfileSummary().getUserBadge().getUserPhotoURI());
            }

            userInfoText1.setText(mainScreenDTO.getPracticeScreen().getUserInfoText1());
            userInfoText2.setText(mainScreenDTO.getPracticeScreen().getUserInfoText2());
            userInfoText3.setText(mainScreenDTO.getPracticeScreen().getUserInfoText3());
            userInfoSubText1.setText(mainScreenDTO.getPracticeScreen().getUserInfoSubText1());
            userInfoSubText2.setText(mainScreenDTO.getPracticeScreen().getUserInfoSubText2());
            userInfoSubText3.setText(mainScreenDTO.getPracticeScreen().getUserInfoSubText3());

            //setting up specialization text
            specializationTitle.setText(mainScreenDTO.getPracticeScreen().getPracticeText() != null && !TextUtils.isEmpty(mainScreenDTO.getPracticeScreen().getPracticeText()) ?
                    mainScreenDTO.getPracticeScreen().getPracticeText() :
                    getContext().getResources().getString(R.string.PracticeFragment_practice_by_specialisation_title));

            // inVersion must not be null here, because switching on a null enum throws. Only
            // PRACTICE sets up the announcement web view, and only PROFILE reveals the progress
            // and info containers.
            switch(this.inVersion) {
                case PRACTICE:
                    final String finalURL = mainScreenDTO.getPracticeScreen().getAnnouncementViewUrl();
                    //If no announcement URL is given, the card and the webview are hidden
                    if(finalURL== null || finalURL.compareTo("")==0){
                        practiceHeaderCard.setVisibility(View.GONE);
                        specializationWebView.setVisibility(View.GONE);
                    }else{
                        practiceHeaderCard.setVisibility(View.VISIBLE);
                        specializationWebView.setVisibility(View.VISIBLE);
                        specializationWebView.getSettings().setJavaScriptEnabled(true);

                        //If an aspectRatio value is found, the PracticeHeaderLinearLayout get a listener to resize if necessary.
                        final Double ratio = mainScreenDTO.getPracticeScreen().getAnnouncementViewAspectRatio();
                        // A ratio of zero keeps the web view size from the layout. The listener
                        // removes itself once the layout has a width. Height is
                        // width times ratio: width 1000 px and ratio 0.25 give 250 px.
                        if(ratio!=0) {
                            ViewTreeObserver vto = PracticeHeaderLinearLayout.getViewTreeObserver();
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int width = PracticeHeaderLinearLayout.getWidth();
                                    if (width == 0) {
                                        return;
                                    }
                                    PracticeHeaderLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    specializationWebView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * ratio)));
                                }
                            });
                        }
                        specializationWebView.loadUrl(finalURL);
                        //If the link is not marked as clickable in the server response, we make sure no url in the webview is clickable
                        if(mainScreenDTO.getPracticeScreen().isAnnouncementViewClickable()==false){
                            //This effectively blocks all onTouch events making the webview unlickable
                            specializationWebView.setOnTouchListener(new View.OnTouchListener() {
                                  @Override
                                  public boolean onTouch(View v, MotionEvent event) {
                                     // Consuming every touch also stops scrolling and zooming
                                     // inside the announcement.
                                     return true;
                                }
                             });
                            //This effectively blocks all url loading except that of the finalURL.
                            specializationWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    // This client is installed only for non-clickable
                                    // announcements; clickable ones keep the default navigation.
                                    // Only an exact string match with finalURL stays in the web
                                    // view. A different query or a trailing slash counts as
                                    // another address and goes to ACTION_VIEW.
                                    if(request.getUrl().toString().compareTo(finalURL)==0){
                                        return false;
                                    }
                                    //External url is opened in a separate browser
                                    Intent i = new Intent(Intent.ACTION_VIEW,request.getUrl());
                                    // If no app handles the intent, startActivity throws
                                    // ActivityNotFoundException, and nothing here catches it.
                                    view.getContext().startActivity(i);

                                    return true;
                                }
                            });
                        }
                    }
                    break;
                case PROFILE:
                    specializationTitle.setVisibility(View.GONE);
                    bottomPlaceHolderView.setVisibility(View.VISIBLE);
                    progressbarContainer.setVisibility(View.VISIBLE);
                    userInfoTextContainer.setVisibility(View.VISIBLE);
                    break;
            }

        }

    }

    public TextView getSpecializationTextView() {
        return specializationTitle;
    }

    /**
     * PRACTICE posts GetRandomPatientEvent on the EventBus. Any other version, including null
     * before bind, opens the profile editor.
     */
    public void getRandomPatientClicked() {
        if (this.inVersion == Version.PRACTICE) {
            EventBus.getDefault().post(new GetRandomPatientEvent());
        }
        else{
            EditProfileActivity_.intent(getContext()).start();
        }
    }

    /**
     * Events arrive only while this view is registered with EventBus. Before bind, inVersion is
     * null and no tooltip is shown.
     */
    @Subscribe
    public void onShowSpecializationTooltipEvent(ShowSpecializationTooltip event) {
        if(inVersion==Version.PRACTICE) {
            onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.PRACTICE_BY_SPECIALIZATION, getContext(), specializationTitle, 0, 0);
        }
    }

    @Subscribe
    public void onShowGetRandomPatientToolTip(ShowGetRandomPatientToolTip event) {
        if(inVersion==Version.PRACTICE) {
            // No anchor view is passed here, unlike the specialization tooltip, which is anchored
            // below specializationTitle.
            onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.GET_RANDOM_PATIENT, getContext(), null, 0, 0);
        }
    }
}
