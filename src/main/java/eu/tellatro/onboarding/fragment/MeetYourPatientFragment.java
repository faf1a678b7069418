/*
 * Shows one patient's name, age, photo and chief-complaint severity rows, and starts a practice
 * session when Start is pressed. The view fields are filled by a subclass before init() runs, and
 * init() shows a shimmer placeholder. It then either binds a patient passed in as an argument or
 * fetches the next one from the server. bind() fills the views, adds one severity row per
 * complaint and stops the shimmer. startPracticing() asks the server to start the patient, then
 * posts an event, launches the practice activity or falls back to the server's game state,
 * depending on mode. onStart and onStop bracket the visit to log the time spent on the screen.
 */
package eu.tellatro.onboarding.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

import com.tellatro.patientapp.R;

import eu.tellatro.PracticeActivity_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.enums.Mode;
import eu.tellatro.onboarding.event.StartPracticeEvent;
import eu.tellatro.onboarding.view.MeetYourPatientProfilePictureView;
import eu.tellatro.onboarding.view.MeetYourPatientSeverityView;
import eu.tellatro.onboarding.view.MeetYourPatientSeverityView_;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.CardDTO;
import eu.tellatro.shared.model.FeedDTO;
import eu.tellatro.shared.model.PatientDTO;
import eu.tellatro.shared.ui.ShimmerLoader;
import eu.tellatro.shared.utils.UiUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for showing patient's details with ability to start it + severity of it's cards
 */
public class MeetYourPatientFragment extends CoreFragment {

    private static final String TAG = MeetYourPatientFragment.class.getSimpleName();
    protected static final float ACTION_BAR_ELEVATION = 12f;

    /**
     * View references are only non-null between onViewChanged in the subclass and onDestroyView,
     * which nulls them again.
     */
    ScrollView root;
    MeetYourPatientProfilePictureView yourPatientImageView;
    FancyButton yourPatientStartPracticingButton;
    TextView yourPatientNameView;
    TextView yourPatientBirthView;
    LinearLayout yourPatientSeverityContainer;
    ShimmerLayout shimmerPatient;
    CardView severityCard;
    CoreApplication app;
    NavigationModule navigation;
    WebServerService webServerService;
    /**
     * These five fields come from fragment arguments before the view exists. A missing key leaves
     * the Java default: false, null or 0.
     */
    boolean backNavigationIsDisabled;
    /**
     * When it is non-null at init, it is bound directly and no fetch happens; otherwise bind
     * stores the fetched patient here.
     */
    PatientDTO patient;
    int specialization;
    int specializationMode;
    /**
     * A null mode takes the third launch path in startPracticing, which passes no feed to the
     * practice activity.
     */
    Mode mode;

    /**
     * stopLoading is only called from bind's success branch, so after a failed bind the
     * placeholder state stays and Start stays disabled.
     */
    protected ShimmerLoader patientLoader;
    /**
     * Taken from the bound patient and read by showSeverityElements; it stays null until bind
     * succeeds.
     */
    protected ArrayList<CardDTO> chiefComplaints;
    protected ActionBar actionBar;
    /**
     * startDate is set in onStart and endDate in onStop; their difference is the screen-time
     * metric.
     */
    Date startDate;
    Date endDate;

    /**
     * Initialize
     */
    protected void init() {
        // The host must be a CoreActivity; the cast fails otherwise. actionBar must be set before
        // showActionBar, which dereferences it.
        this.actionBar = ((CoreActivity) getActivity()).getSupportActionBar();
        showActionBar();
        // Create a loader for the avatar
        patientLoader = new ShimmerLoader(shimmerPatient) {
            // While loading, the severity card is hidden and the name and birth rows are painted
            // with the shimmer colour. Start is disabled so no practice can begin before a patient
            // is bound.
            @Override
            protected void onLoading() {
                severityCard.setVisibility(View.GONE);
                yourPatientNameView.setBackgroundColor(getResources().getColor(R.color.shimmer_background_color));
                yourPatientBirthView.setBackgroundColor(getResources().getColor(R.color.shimmer_background_color));
                yourPatientStartPracticingButton.setEnabled(false);
            }

            // This reverses every change onLoading made once stopLoading is called.
            @Override
            protected void onLoaded() {
                severityCard.setVisibility(View.VISIBLE);
                yourPatientNameView.setBackgroundColor(Color.TRANSPARENT);
                yourPatientBirthView.setBackgroundColor(Color.TRANSPARENT);
                yourPatientStartPracticingButton.setEnabled(true);
            }
        };
        // Loading begins before the fetch or bind so the placeholder shows until data arrives.
        patientLoader.startLoading();
        // Fetch the patient
        if (this.patient == null) {
            // No patient came in the arguments, so the next one is requested; binding happens
            // later from the response callback.
            getPatient();
        } else bind(patient);
    }

    protected void showActionBar() {
        // Animation is disabled first so the bar appears at once instead of sliding in.
        UiUtils.disableShowHideAnimation(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
        actionBar.setTitle(getResources().getString(R.string.MeetYourPatientFragment_title));
    }

    /**
     * GET the next patient info
     */
    void getPatient() {
        // The call is queued asynchronously with the stored specialization values. Only onSuccess
        // is handled here; a null body goes to bind, which then shows the "ERROR" toast.
        webServerService.new CallExecutor<PatientDTO>(getActivity(), navigation, false,
                webServerService.call().nextPatient(specialization, specializationMode, new Object()))
                .enqueue(new WebServerService.RestCallback<PatientDTO>() {
            @Override
            public void onSuccess(Call<PatientDTO> call, Response<PatientDTO> response) {
                bind(response.body());
            }
        });
    }

    /**
     * Bind the response
     *
     * @param patient
     */
    protected void bind(PatientDTO patient) {
        // All three must hold. A patient without a last name, or a response arriving after the
        // view was destroyed (root null), gives a toast instead of touching views.
        if (patient != null && patient.getLastName() != null && root != null) {
            this.patient = patient;
            // Bind chief complaints
            chiefComplaints = patient.getChiefComplaints();
            // Bind image
            yourPatientImageView.bind(patient.getPhotoUri());
            // Bind name
            yourPatientNameView.setText(patient.getFirstName() + " " + patient.getLastName());
            // Bind birthdate
            yourPatientBirthView.setText(UiUtils.formatDateOfBirth(getContext(), patient.getAge(), patient.getDateOfBirth()));
            // Rows are added before stopLoading makes the severity card visible again.
            showSeverityElements();
            patientLoader.stopLoading();
        } else {
            bindError(null);
        }
    }

    /**
     * Adds a severity row for each chief complaint, with a divider after all but the last
     */
    protected void showSeverityElements() {
        // With 3 complaints, i = 0 and 1 get a divider and i = 2 does not. An empty list adds no
        // rows.
        for (int i = 0; i < chiefComplaints.size(); i++) {
            boolean showDivider = i != chiefComplaints.size() - 1;
            CardDTO chiefComplaint = this.chiefComplaints.get(i);
            // Each row is created fresh and appended, and the container is never cleared here.
            MeetYourPatientSeverityView severityView = MeetYourPatientSeverityView_.build(getContext());
            severityView.bind(chiefComplaint.getDisplayName(), chiefComplaint.getSeverity(), showDivider, chiefComplaint.isHighlighted());
            yourPatientSeverityContainer.addView(severityView);
        }
    }

    /**
     * Errors
     *
     * @param t
     */
    void bindError(Throwable t) {
        // Make a toast
        if (getContext() != null)
            Toast.makeText(getContext(), t != null ? t.getMessage() : "ERROR", Toast.LENGTH_SHORT).show();
    }


    /**
     * Make a status request
     */
    void fetchStatus() {
        // The server's game state is handed to NavigationModule, which decides where to go next.
        // It serves as the recovery path when launching practice throws.
        webServerService.new CallExecutor<GameStateDTO>(getActivity(), navigation, false,
                webServerService.call().getGameState())
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                navigation.processGameState(getActivity(), response.body());
            }
        });
    }


    /**
     * OnClick:
     * Start the actual practicing
     */
    protected void startPracticing() {
        // In practice mode the feed is posted as an event
        // Otherwise the practice screen is started
        webServerService.new CallExecutor<FeedDTO>(getActivity(), navigation, false,
                webServerService.call().startPatient(specialization, specializationMode, new Object()))
                .enqueue(new WebServerService.RestCallback<FeedDTO>() {
            @Override
            public void onSuccess(Call<FeedDTO> call, Response<FeedDTO> response) {
                // Log analytics
                if (response.body() != null && response.body().getNumberOfPatient() > 0) {
                    // Analytics are logged only for a non-null body with a positive patient count;
                    // a count of 3 logs "startPatient" with ViewCount 3.
                    Bundle bd = new Bundle();
                    bd.putInt("ViewCount", response.body().getNumberOfPatient());
                    AnalyticHelper.logAnalyticEvent(getContext(), "startPatient", bd);
                }
                // PRACTICE posts StartPracticeEvent with the patient and feed. Any other mode
                // launches PracticeActivity with both, and a null mode launches it with the
                // patient only.
                if (mode != null) {
                    if (mode.equals(Mode.PRACTICE)) {
                        EventBus.getDefault().post(new StartPracticeEvent(patient, response.body()));
                    } else {
                        try {
                            // NEW_TASK plus CLEAR_TASK replaces the current task, so Back cannot
                            // return to this screen.
                            PracticeActivity_
                                    .intent(getActivity())
                                    .feed(response.body())
                                    .patient(patient)
                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .start();
                        } catch (Exception e) {
                            // Any launch failure is only logged at debug level, and the user is
                            // routed by the server's game state instead.
                            Log.d(TAG, "onResponse: " + e.getMessage());
                            // Fetch the state
                            fetchStatus();
                        }
                    }
                } else {
                    try {
                        // Unlike the mode branch, no feed is attached here.
                        PracticeActivity_
                                .intent(getActivity())
                                .patient(patient)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .start();
                    } catch (Exception e) {
                        Log.d(TAG, "onResponse: " + e.getMessage());
                        // Fetch the state
                        fetchStatus();
                    }
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The time is reset on every start, so each visible period is measured separately.
        startDate = new Date();
    }

    @Override
    public void onStop() {
        endDate = new Date();

        //DURATION BETWEEN DATES
        long duration = endDate.getTime() - startDate.getTime();
        // Milliseconds are truncated to whole seconds and cast to int, so 65,400 ms becomes 65.
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(duration);

        // Track time spent on this screen
        Bundle bd = new Bundle();
        bd.putInt("meet_your_patient_screen_time", sec);
        // The event name and the bundle key are the same string.
        AnalyticHelper.logAnalyticEvent(getActivity(), "meet_your_patient_screen_time", bd);
        super.onStop();
    }
}
