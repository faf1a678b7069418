/*
 * Hosts one practice patient by swapping fragments in a single container according to a State
 * value: the patient feed, the score, the feedback and the meet-your-patient screens. The floating
 * button opens ExaminationsActivity. Its result comes back through onActivityResult, which either
 * passes an ordered test to the feed fragment or submits a diagnosis. Server calls for skipping,
 * finishing, submitting diagnoses and reading the game state go through WebServerService's
 * CallExecutor, and the @Background methods share one serial queue named "navigation". Game-state
 * replies go to NavigationModule. EventBus subscribers keep the shared patient, feed, state and
 * button fields current, and the button stays disabled until a patient is loaded or a feed is
 * refreshed.
 */
package eu.tellatro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tellatro.patientapp.R;

import eu.tellatro.card.event.ShowCardsEvent;
import eu.tellatro.card.event.ShowDiagnosticResultEvent;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.diagnosis.event.MultipleDiagnosisAlertTappedEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.feedback.fragment.FeedbackFragment;
import eu.tellatro.feedback.fragment.FeedbackFragment_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.enums.Mode;
import eu.tellatro.onboarding.event.StartPracticeEvent;
import eu.tellatro.onboarding.fragment.MeetYourPatientFragment;
import eu.tellatro.onboarding.fragment.MeetYourPatientFragment_;
import eu.tellatro.practice.event.FeedRefreshedEvent;
import eu.tellatro.practice.event.FinishPracticeEvent;
import eu.tellatro.practice.event.PatientLoadedEvent;
import eu.tellatro.practice.event.RefreshFeedEvent;
import eu.tellatro.practice.event.ShowFeedbackEvent;
import eu.tellatro.practice.fragment.PracticeFeedFragment;
import eu.tellatro.practice.fragment.PracticeFeedFragment_;
import eu.tellatro.practice.fragment.ResultsFragment;
import eu.tellatro.practice.fragment.ResultsFragment_;
import eu.tellatro.practice.model.FabLabelController;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.FeedDTO;
import eu.tellatro.shared.model.PatientDTO;
import eu.tellatro.shared.model.ScoreDTO;
import eu.tellatro.shared.utils.AnimationUtils;
import eu.tellatro.shared.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.AfterViews;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for doing single patient in a practice environment
 */
@EActivity
public class PracticeActivity extends CoreActivity implements FabLabelController {

    private static final String TAG = PracticeActivity.class.getSimpleName();

    /**
     * Passed to AnimationUtils.fadeInAnimation as the duration of the floating-button label's
     * fade-in in setFabLabel.
     */
    private static final int ANIMATION_DURATION = 1000;

    // Define state of activity
    public enum State {
        /**
         * FEED, SCORE and FEEDBACK names double as fragment tags, so
         * findFragmentByTag(state.name()) finds the fragment for that state; MEET_YOUR_PATIENT
         * uses the fragment class name as its tag instead.
         */
        FEED,
        SCORE,
        FEEDBACK,
        MEET_YOUR_PATIENT
    }

    /**
     * Internal names of the tests in the latest refreshed feed, handed to ExaminationsActivity.
     * onFeedRefreshed replaces them only when the feed has at least one test result.
     */
    ArrayList<String> orderedExaminations = new ArrayList<>();
    /**
     * Starts as FEED, so the first onStart shows the practice feed unless another screen changed
     * the state first.
     */
    State state = State.FEED;

    /**
     * onActivityResult checks only PICK_EXAMINATION_REQ as request code, then either
     * PICK_EXAMINATION_RESP or PICK_DIAGNOSES_RES as result code.
     */
    public static final int PICK_DIAGNOSES_RES = 1001;
    public static final int PICK_DIAGNOSES_REQ = 101;

    public static final int PICK_EXAMINATION_RESP = 1000;
    public static final int PICK_EXAMINATION_REQ = 100;

    public static final int SHOW_EXAMINATION_REQ = 200;
    public static final int SHOW_EXAMINATION_RESP = 202;

    public static final int SHOW_MINI_FEED_REQ = 203;
    public static final int SHOW_MINI_FEED_RESP = 204;

    /**
     * Passed to MeetYourPatientFragment and read by onBackPressed: false skips the screen and goes
     * back at once, true skips the screen and then asks the server for the next game state.
     */
    protected boolean backNavigationIsDisabled;

    @ViewById(R.id.fab)
    FloatingActionButton fab;
    /**
     * Shown by setFabLabel and hidden by hideFabLabel each time the button itself is hidden.
     */
    @ViewById(R.id.fab_inside)
    @Nullable
    AutofitTextView fabLabelText;
    @ViewById(R.id.progress)
    ProgressBar progressBar;

    @App
    CoreApplication app;

    @Bean
    NavigationModule navigation;

    @Bean
    WebServerService webServerService;

    /**
     * Assigned in init; every fragment lookup and transaction in this class goes through it.
     */
    FragmentManager fragmentManager;

    @ViewById(R.id.fragment_container)
    FrameLayout fragmentContainer;

    /**
     * The feed fragment last created by this activity. practiceFeedFragment() instead looks the
     * fragment up by tag and returns it only once it is added.
     */
    protected PracticeFeedFragment practiceFeedFragment;

    protected FeedbackFragment feedbackFragment;

    /**
     * When null, showPracticeFeedFragment builds the feed fragment in resume mode instead of
     * passing patient data.
     */
    PatientDTO patient;
    int specialization;
    int specializationMode;
    FeedDTO feed;
    /**
     * Kept so onStart in the SCORE state can rebuild the results screen with the same score.
     */
    ScoreDTO score;
    /**
     * Set to SCORE_SCREEN once a score arrives; the results fragment falls back to MAIN_SCREEN
     * while it is null.
     */
    GameStateDTO.GameState gameState;
    Diagnoses selectedDiagnoses;
    /**
     * Holds the dry-run confirmation dialog so the MultipleDiagnosisAlertTappedEvent handler can
     * dismiss it.
     */
    protected AlertDialog alertDialog;

    @AfterViews
    public void init() {
        // A resource boolean chooses between a fixed portrait lock and free rotation following the
        // sensor.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        hideActionBar();

        fragmentManager = getSupportFragmentManager();

        // Disable a FAB until the patient is loaded
        fab.setEnabled(false);
    }

    /**
     * Rebuilds the screen for the current state every time the activity becomes visible. Each show
     * method first checks for a fragment with its tag, so a fragment already in place is not
     * replaced again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        switch (state) {
            case MEET_YOUR_PATIENT:
                showMeetYourPatientFragment();
                // Keeps the button disabled while the meet-your-patient screen is up.
                fab.setEnabled(false);
                break;
            case FEED:
                showPracticeFeedFragment();
                break;
            case SCORE:
                // Uses the stored score, so the results screen can be rebuilt after the activity
                // is stopped and started again.
                showResultFragmentEvent(score);
                break;
            case FEEDBACK:
                showFeedbackFragmentEvent();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity as the feed fragment's label controller so the fragment no longer
        // calls back into it.
        if (practiceFeedFragment != null) {
            practiceFeedFragment.removeFabLabelcontroller();
        }

    }

    /**
     * Turns off the show/hide animation before hiding, so the bar disappears without a transition.
     * It expects getSupportActionBar() to return a bar.
     */
    private void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        UiUtils.disableShowHideAnimation(actionBar);
        actionBar.hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like back; the superclass handler still runs and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is handled only on the meet-your-patient screen; in every other state the press does
     * nothing, because super is not called. With back allowed, the skip is sent and the activity
     * leaves at once. With back disabled, the activity stays, and after the skip succeeds it
     * fetches the game state to move on.
     */
    @Override
    public void onBackPressed() {
        if (state == State.MEET_YOUR_PATIENT) {
            if (!backNavigationIsDisabled) {
                skipTheScreen(false);
                super.onBackPressed();
            } else {
                skipTheScreen(true);
            }
        }
    }

    private void showMeetYourPatientFragment() {
        fab.setVisibility(View.GONE);
        hideFabLabel();

        // Set before the tag check so onStart restores this screen even when the fragment already
        // exists.
        state = State.MEET_YOUR_PATIENT;
        // The guard stops a second MeetYourPatientFragment from being added when onStart runs
        // again.
        if (fragmentManager.findFragmentByTag(MeetYourPatientFragment.class.getName()) == null) {
            MeetYourPatientFragment fragment = MeetYourPatientFragment_.builder()
                    .patient(patient)
                    .specialization(specialization)
                    .specializationMode(specializationMode)
                    .mode(Mode.PRACTICE)
                    .backNavigationIsDisabled(backNavigationIsDisabled)
                    .build();
            fragmentManager.beginTransaction().replace(fragmentContainer.getId(), fragment, MeetYourPatientFragment.class.getName()).commit();
        }
    }

    /**
     * Sends the ordinal of MEET_YOUR_PATIENT as the game state to skip, so reordering that enum
     * changes the number sent. Only a successful reply with continueWithGameState true goes on to
     * fetchStatus.
     */
    protected void skipTheScreen(final boolean continueWithGameState) {
        webServerService.new CallExecutor<>(this, navigation, false, webServerService.call().skip(GameStateDTO.GameState.MEET_YOUR_PATIENT.ordinal())).enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                Log.d(TAG, "onResponse: Skip is successful");
                if (continueWithGameState) {
                    fetchStatus();
                }
            }
        });
    }

    @Background(serial = "navigation")
    void finishPatient(int ratingPoints) {
        // Ratings of zero or less are sent as null, meaning no rating: 0 becomes null, while 4
        // stays 4.
        Integer ratingPointsValue = ratingPoints > 0 ? ratingPoints : null;
        // Builds a platform label such as "Android " followed by the release string.
        String operationSystemVersion = "Android " + Build.VERSION.RELEASE;
        webServerService.new CallExecutor<>(this, navigation, false, webServerService.call().finishPatient(ratingPointsValue, operationSystemVersion, new Object())).enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                // The returned game state goes to donePatient, which hands it to navigation on the
                // UI thread.
                donePatient(response.body());
            }
        });
    }

    /**
     * Switches to the UI thread and lets NavigationModule decide where to go after the finished
     * patient.
     */
    @UiThread
    void donePatient(GameStateDTO gameState) {
        navigation.processGameState(this, gameState);
    }

    /**
     * Logs the tap, then opens ExaminationsActivity for a result under PICK_EXAMINATION_REQ. It
     * sends an empty diagnosis-list map when no feed has arrived yet.
     */
    public void clickToFab() {
        Bundle bundle = new Bundle();
        bundle.putString("button", "Plus");
        logEvent("feed_button_tap", bundle);
        ExaminationsActivity_.intent(this)
                .patient(patient)
                .orderedExaminations(orderedExaminations)
                .diagnosisLists(feed != null ? feed.getDiagnosisLists() : new HashMap<>())
                .startForResult(PICK_EXAMINATION_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_EXAMINATION_REQ) {
            if (resultCode == PICK_EXAMINATION_RESP) {
                // The examinations list is only checked for presence; the single test result is
                // what goes on to the feed fragment.
                ArrayList examinations = data.getParcelableArrayListExtra("examinations");
                DiagnosticTestResultDTO testResult = (DiagnosticTestResultDTO) data.getSerializableExtra("diagnosticTestResult");
                if (examinations != null && testResult != null) {
                    if (practiceFeedFragment() != null) {
                        // Puts the feed fragment in result mode before handing it the ordered
                        // test.
                        practiceFeedFragment().setResultFragment(true);
                        practiceFeedFragment().testOrdered(testResult);
                    }
                }
            } else if (resultCode == PICK_DIAGNOSES_RES) {
                // In the diagnosis branch the button and label are hidden and the progress bar
                // shown until sendDiagnoses gets a reply. The first submission always passes
                // isMultipleDiagnosisCheck as false.
                selectedDiagnoses = (Diagnoses) data.getSerializableExtra("diagnosis");
                if (selectedDiagnoses != null) {
                    fab.setVisibility(View.GONE);
                    hideFabLabel();
                    progressBar.setVisibility(View.VISIBLE);
                    sendDiagnoses(selectedDiagnoses, false, data.getStringExtra("diagnosisListId"));
                    PracticeFeedFragment feedFragment = practiceFeedFragment();
                    if (feedFragment != null) {
                        feedFragment.setResultFragment(true);
                    }
                }
            }
        }
    }

    /**
     * Returns the fragment under the FEED tag only if it is currently added, otherwise null, so
     * callers must handle null. It casts on the assumption that only a PracticeFeedFragment is
     * stored under that tag.
     */
    private PracticeFeedFragment practiceFeedFragment() {
        Fragment feedFragment = fragmentManager.findFragmentByTag(State.FEED.name());
        if (feedFragment != null && feedFragment.isAdded()) {
            return (PracticeFeedFragment) feedFragment;
        } else {
            return null;
        }
    }

    @Background(serial = "navigation")
    void sendDiagnoses(Diagnoses diagnosis, boolean isMultipleDiagnosisCheck, @Nullable String listId) {
        // The analytics event is logged only when a feed is known and its patient count is
        // positive.
        if (feed != null && feed.getNumberOfPatient() > 0) {
            Bundle params = new Bundle();
            params.putInt("ViewCount", feed.getNumberOfPatient());
            AnalyticHelper.logAnalyticEvent(PracticeActivity.this, "submitDiagnosis", params);
        }
        webServerService.new CallExecutor<>(this, navigation, false, webServerService.call().submitDiagnoses(diagnosis.getCode(), isMultipleDiagnosisCheck, listId, new Object())).enqueue(new WebServerService.RestCallback<ScoreDTO>() {
            @Override
            public void onSuccess(Call<ScoreDTO> call, Response<ScoreDTO> response) {
                // A dry-run reply opens the confirmation dialog and leaves the progress bar
                // showing. Any other reply, including one with a null body, hides the progress
                // bar. A null body ends in showPracticeResult(null, null), which only logs
                // "ERROR".
                if (response.body() != null && response.body().isDryRun()) {
                    showMultipleDiagnosisSelectionAlertDialoge(diagnosis, response.body(), listId);
                } else {
                    progressBar.setVisibility(View.GONE);
                    fab.setClickable(true);
                    showPracticeResult(response.body(), null);
                }
            }

            @Override
            public void onCustomError(Call<ScoreDTO> call, Throwable t) {
                super.onCustomError(call, t);
                // On failure only a log line is written; the button reappears so the user can try
                // again.
                showPracticeResult(null, t);
                progressBar.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
                fab.setClickable(true);
            }
        });
    }

    /**
     * A score switches state to SCORE and stores the score and SCORE_SCREEN before the results
     * fragment is built, so the fragment and a later onStart see them. Without a score, the
     * throwable's message is logged, or "ERROR" when there is none, and the screen stays as it
     * was.
     */
    @UiThread
    protected void showPracticeResult(ScoreDTO score, Throwable t) {
        if (score != null) {
            state = State.SCORE;
            this.score = score;
            this.gameState = eu.tellatro.main.model.GameStateDTO.GameState.SCORE_SCREEN;
            showResultFragmentEvent(score);
        } else {
            String error = t != null ? t.getMessage() : "ERROR";
            Log.d(TAG, "SCORE: " + error);
        }
    }

    @UiThread
    public void showResultFragmentEvent(ScoreDTO score) {
        // Returns early when isActive() is false, so no fragment transaction is committed and no
        // analytics event is logged.
        if (!isActive()) {
            return;
        }
        fab.setVisibility(View.GONE);
        hideFabLabel();
        ResultsFragment resultsFragment = null;
        // The tag is the current state name, which is "SCORE" when this is reached from
        // showPracticeResult or from onStart.
        if (fragmentManager.findFragmentByTag(state.name()) == null) {
            if (score != null) {
                Bundle params = new Bundle();
                params.putInt("ViewCount", score.getNumberOfPatient());
                AnalyticHelper.logAnalyticEvent(PracticeActivity.this, "score", params);
            }
            resultsFragment = ResultsFragment_.builder()
                    .scoreDTO(score)
                    .gameState(gameState != null ? gameState : eu.tellatro.main.model.GameStateDTO.GameState.MAIN_SCREEN)
                    .selectedDiagnoses(selectedDiagnoses)
                    .build();
            fragmentManager.beginTransaction().replace(fragmentContainer.getId(), resultsFragment, state.name()).commit();
        }
    }

    @UiThread
    public void showFeedbackFragmentEvent() {
        // Keeps the created fragment in feedbackFragment, which fetchStatus later reaches.
        state = State.FEEDBACK;
        fab.setVisibility(View.GONE);
        hideFabLabel();
        if (fragmentManager.findFragmentByTag(state.name()) == null) {
            feedbackFragment = FeedbackFragment_.builder().build();
            fragmentManager.beginTransaction().replace(fragmentContainer.getId(), feedbackFragment, state.name()).commit();
        }
    }

    /**
     * The tag check keeps any feed fragment already present. A new one is built either in resume
     * mode, with no patient, or with the stored specialization, patient and feed. The label
     * controller is attached only to a fragment created here.
     */
    public void showPracticeFeedFragment() {
        state = State.FEED;
        if (fragmentManager.findFragmentByTag(State.FEED.name()) == null) {
            // Resumed Patient
            if (patient == null) {
                practiceFeedFragment = PracticeFeedFragment_.builder()
                        .resumePatient(true)
                        .build();
            } else {
                practiceFeedFragment = PracticeFeedFragment_.builder()
                        .specialization(specialization)
                        .specializationMode(specializationMode)
                        .patient(patient)
                        .feed(feed)
                        .build();
            }
            fragmentManager.beginTransaction().replace(fragmentContainer.getId(), practiceFeedFragment, State.FEED.name()).commit();
            // The controller is set on the fragment instance right after commit, before the
            // transaction has been carried out.
            practiceFeedFragment.setFabLabelController(this);
        }
    }

    @Override
    public void setFabLabel(String labels) {
        fabLabelText.setText(labels);
        AnimationUtils.fadeInAnimation(fabLabelText, ANIMATION_DURATION);
        fabLabelText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFabLabel() {
        fabLabelText.setVisibility(View.GONE);
    }

    /**
     * If the feedback screen was created, its children can be tapped again before the game state
     * is requested. The reply goes to NavigationModule to choose the next screen.
     */
    @Background(serial = "navigation")
    void fetchStatus() {
        if (feedbackFragment != null) {
            feedbackFragment.allowChildClick();
        }
        webServerService.new CallExecutor<>(this, navigation, false, webServerService.call().getGameState()).enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                navigation.processGameState(PracticeActivity.this, response.body());
            }
        });
    }

    public View getFabView() {
        return fab;
    }

    /**
     * Returns the stored field, which can be set before that fragment is added, unlike
     * practiceFeedFragment().
     */
    public PracticeFeedFragment getPracticeFeedFragment() {
        return practiceFeedFragment;
    }

    /**
     * Builds the feed fragment from the event's patient and feed only, without specialization
     * values. The button becomes visible but stays disabled until a patient is loaded or a feed is
     * refreshed.
     */
    @Subscribe
    public void onStartPracticeEvent(StartPracticeEvent event) {
        // Finally, we have a patient id
        hideActionBar();
        state = State.FEED;
        if (fragmentManager.findFragmentByTag(State.FEED.name()) == null) {
            practiceFeedFragment = PracticeFeedFragment_.builder()
                    .patient(event.getPatient())
                    .feed(event.getFeed())
                    .build();
            fragmentManager.beginTransaction().replace(fragmentContainer.getId(), practiceFeedFragment, State.FEED.name()).commit();
            practiceFeedFragment.setFabLabelController(this);
        }
        fab.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onPatientLoaded(PatientLoadedEvent event) {
        // Finally, we have a patientId
        this.patient = event.getPatient();
        // Can press a FAB now
        fab.setEnabled(true);
    }

    @Subscribe
    public void onChiefComplaintsClicked(ShowCardsEvent event) {
        // Opens the card screen in chief-complaints mode with the event's cards.
        CardActivity_.intent(this).cardList(event.getCardItems()).isChiefComplaitsScreen(true).start();
    }

    @Subscribe
    public void onDiagnosticResultClicked(ShowDiagnosticResultEvent event) {
        // Results with sub-items open MiniFeedActivity, others open CardActivity; both start in
        // the HAS_BACK state.
        if (event.getDiagnosticTestResult().hasSubItems()) {
           MiniFeedActivity_.intent(this).state(CardActivity.State.HAS_BACK).diagnosticTestResult(event.getDiagnosticTestResult()).start();
        } else {
            CardActivity_.intent(this).state(CardActivity.State.HAS_BACK).diagnosticTestResult(event.getDiagnosticTestResult()).start();
        }
    }

    @Subscribe
    public void onShowFeedback(ShowFeedbackEvent event) {
        showFeedbackFragmentEvent();
    }

    @Subscribe
    public void onFinishPractice(FinishPracticeEvent event) {
        // The rating from the event is sent by finishPatient on the serial "navigation" queue.
        finishPatient(event.getRatingPoints());
    }

    @Subscribe
    public void onFeedRefreshed(FeedRefreshedEvent event) {
        // Rebuilds the ordered names in feed order, so a feed with two test results leaves exactly
        // two names. A null or empty result list leaves the previous names as they were.
        if ((event.getFeed().getTestResults() != null) && (event.getFeed().getTestResults().size() > 0)) {
            orderedExaminations.clear();
            for (DiagnosticTestResultDTO diagnosticTestResultDTO : event.getFeed().getTestResults()) {
                orderedExaminations.add(diagnosticTestResultDTO.getDiagnosticTest().getInternalName());
            }
        }
    }

    /**
     * A null params is replaced with an empty Bundle before logging.
     */
    private void logEvent(String eventName, @Nullable Bundle params) {
        AnalyticHelper.logAnalyticEvent(this, eventName, params != null ? params : new Bundle());
    }

    /**
     * Binds the dialog view in multiple-diagnosis mode with the score's result, the diagnosis and
     * its list id. The dialog cannot be cancelled, so it stays open until the
     * MultipleDiagnosisAlertTappedEvent handler dismisses it.
     */
    private void showMultipleDiagnosisSelectionAlertDialoge(Diagnoses diagnosis, ScoreDTO score, @Nullable String listId) {
        DiagnosisDialogView dailogView = DiagnosisDialogView_.build(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dailogView.bind(DiagnosisDialogView.DialogMode.MULTIPLE_DIAGNOSIS_DIALOG, score.getResult(), diagnosis, listId));
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // MARK: - EVENT BUS

    @Subscribe
    public void handleRefreshFeedEvent(FeedRefreshedEvent event) {
        this.feed = event.getFeed();
        // Can FAB now
        fab.setEnabled(true);
    }

    /**
     * Dismisses the dialog first. A yes answer posts RefreshFeedEvent and brings the button back
     * in a usable state. Any other answer submits the same diagnosis and list id again with
     * isMultipleDiagnosisCheck set to true.
     */
    @Subscribe
    public void MultipleDiagnosisAlertTappedEvent(MultipleDiagnosisAlertTappedEvent event) {
        alertDialog.dismiss();
        if (event.isYesTapped()) {
            EventBus.getDefault().post(new RefreshFeedEvent());
            progressBar.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            fab.setEnabled(true);
            fab.setClickable(true);
        } else {
            sendDiagnoses(event.getDiagnosis(), true, event.getDiagnosisListId());
        }
    }
}
