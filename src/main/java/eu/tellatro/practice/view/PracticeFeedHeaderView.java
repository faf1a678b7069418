/*
 * Header for a practice feed that shows a patient's name, formatted birth data and photo, and
 * switches between a complaints button and an in-game menu button. While data is loading, the
 * loader's onLoading hook greys the name and birth fields and disables complaints. bind fills the
 * views from a PatientDTO, picks which button is visible, and calls stopLoading. Both click
 * handlers read the stored patient, so bind must run before either button is pressed. A
 * FeedRefreshedEvent rebinds with the event's patient and always leaves competition mode off.
 */
package eu.tellatro.practice.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import eu.tellatro.SettingsActivity_;
import eu.tellatro.card.event.ShowCardsEvent;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreView;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.practice.event.FeedRefreshedEvent;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.PatientDTO;
import eu.tellatro.shared.ui.ShimmerLoader;
import eu.tellatro.shared.utils.UiUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EViewGroup(R.layout.view_practice_feed_header)
public class PracticeFeedHeaderView extends CoreView {

    @ViewById
    protected RoundedImageView patientImageView;

    @ViewById
    protected TextView patientName;

    @ViewById
    protected TextView patientBirth;

    @ViewById
    protected FancyButton complaints;

    @ViewById
    ShimmerLayout shimmer;

    @ViewById
    ImageView ingameButton;

    protected OnBoardingTipView tipView;

    protected PatientDTO patient;

    protected ShimmerLoader patientLoader;

    @App
    CoreApplication app;


    public PracticeFeedHeaderView(Context context) {
        super(context);
    }

    public PracticeFeedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PracticeFeedHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PracticeFeedHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs once the child views are bound; patientLoader must exist before shimmerLoader() or bind
     * use it.
     */
    @AfterViews
    void init() {
        patientLoader = new ShimmerLoader(shimmer) {
            @Override
            protected void onLoading() {
                // Shimmer-coloured backgrounds make the empty text fields show as placeholder
                // bars, and complaints stays disabled while loading.
                patientName.setBackgroundColor(getResources().getColor(R.color.shimmer_background_color));
                patientBirth.setBackgroundColor(getResources().getColor(R.color.shimmer_background_color));
                complaints.setEnabled(false);
            }

            @Override
            protected void onLoaded() {
                // Transparent backgrounds undo the placeholder look that onLoading set.
                patientName.setBackgroundColor(Color.TRANSPARENT);
                patientBirth.setBackgroundColor(Color.TRANSPARENT);
                complaints.setEnabled(true);
            }
        };
    }

    /**
     * Lets callers start the loading state before any patient data is available.
     */
    public ShimmerLoader shimmerLoader() {
        return patientLoader;
    }


    public void bind(PatientDTO patient, boolean prepareForCompetition, boolean showIngameMenuButton) {
        this.patient = patient;
        patientName.setText(patient.getFirstName() + " " + patient.getLastName());
        String birthdate = UiUtils.formatDateOfBirth(getContext(), patient.getAge(), patient.getDateOfBirth());
        patientBirth.setText(birthdate);
        Picasso.with(getContext()).load(patient.getPhotoUri()).into(patientImageView);

        // Competition mode wins over showIngameMenuButton: when prepareForCompetition is true, the
        // in-game button is hidden whatever the flag says. For example, bind(p, false, true) hides
        // complaints and shows the in-game button.
        if (prepareForCompetition) {
            complaints.setVisibility(View.VISIBLE);
            ingameButton.setVisibility(View.GONE);
        } else {
            complaints.setVisibility(View.GONE);
            if (showIngameMenuButton) {
                ingameButton.setVisibility(VISIBLE);
            } else {
                ingameButton.setVisibility(GONE);
            }
        }

        // Loading ends only after every field has been filled.
        patientLoader.stopLoading();
    }

    @Click(R.id.complaints)
    void complaintsButtonClicked() {
        // Hands the bound patient's chief complaints to whatever subscribes to ShowCardsEvent. The
        // analytics event carries no extra data.
        EventBus.getDefault().post(new ShowCardsEvent(patient.getChiefComplaints()));
        AnalyticHelper.logAnalyticEvent(getContext(), "chiefComplaints_open", null);
    }

    @Click(R.id.ingameButton)
    void ingameButtonButtonClicked() {
        HashMap otherData = new HashMap<>();
        otherData.put("Patient ID", patient.getCachedPatientID());
        // Starts the activity from the application object, and a non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK to do that.
        SettingsActivity_.intent(app).id("ingame").otherData(otherData).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    @Subscribe
    public void onFeedRefreshedEvent(FeedRefreshedEvent event) {
        // Competition mode is passed as false, so after any refresh the complaints button is
        // hidden and the in-game button follows the feed's flag.
        bind(event.getFeed().getPatient(), false, event.getFeed().isIngameMenuButton());
    }

}
