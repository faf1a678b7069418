/*
 * Lets the user drill down through levels of referrals and submit the chosen one.
 * ReferralNavigation holds the path taken: choosing an entry with an empty internal name descends
 * a level, while any other entry is sent to the server through sendReferral. The reply either
 * opens the practice score screen or, for a dry run, a confirmation dialog whose answer comes back
 * as an event and either refreshes the feed or resends with retry set. Back navigation pops the
 * path one level at a time and closes the activity at the top.
 */
package eu.tellatro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.DatabaseManager;
import eu.tellatro.db.UserSpecializationsDatabaseAccess;
import eu.tellatro.db.model.Referrals;
import eu.tellatro.diagnosis.event.DatabaseReFetchEvent;
import eu.tellatro.diagnosis.event.MultipleDiagnosisReferralAlertTappedEvent;
import eu.tellatro.diagnosis.event.ReferralChosenEvent;
import eu.tellatro.diagnosis.fragment.ReferralFragment;
import eu.tellatro.diagnosis.fragment.ReferralFragment_;
import eu.tellatro.diagnosis.model.ReferralNavigation;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.practice.event.RefreshFeedEvent;
import eu.tellatro.shared.ErrorHandler;
import eu.tellatro.shared.model.ScoreDTO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class ReferralPickerActivity extends CoreActivity implements ErrorHandler {

    /**
     * Application navigation handed to the web call executor; separate from navigation, which
     * tracks only the referral path.
     */
    protected NavigationModule mainNavigation;
    /**
     * Path of referral levels taken so far; created in init, so it is null until the views are
     * bound.
     */
    protected ReferralNavigation navigation;

    protected FrameLayout fragmentContainer;
    protected FragmentManager fragmentManager;

    /**
     * Shows the current level; rebound with navigation after each step forward or back.
     */
    protected ReferralFragment mReferralFragment;

    protected UserSpecializationsDatabaseAccess databaseAccess;

    protected WebServerService webServerService;

    protected AlertDialog referralAlertDialog;

    protected DatabaseManager databaseManager;

    protected AlertDialog databaseAlertDialog;

    // Called by ReferralPickerActivity_ once the views are bound
    protected void init() {

        // Portrait is forced when the portrait_only resource is true; otherwise any sensor
        // orientation is allowed.
        if (getResources()
                .getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // Shows the up arrow, which onOptionsItemSelected handles like the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        navigation = new ReferralNavigation();

        fragmentManager = getSupportFragmentManager();
        mReferralFragment = ReferralFragment_.builder().build();
        // Uses the container's id, so fragmentContainer must already be bound when init runs.
        fragmentManager.beginTransaction().replace(fragmentContainer.getId(), mReferralFragment).commit();

        setActionBarTitle();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow moves up one referral level like the back key, leaving only when already at
        // the top.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Above size zero, one level is popped and the list and title are rebound; at size zero
        // the activity finishes.
        if (navigation.getSize() > 0) {
            navigation.back();
            mReferralFragment.bindSpecializations(navigation);
            setActionBarTitle();
        } else {
            finish();
        }
    }

    protected void setActionBarTitle() {
        // With no current level the title falls back to the Choose_referral string; otherwise it
        // is the current level's display name.
        String title = navigation.getCurrent() != null ? navigation.getCurrent().getDisplayName() : getResources().getString(R.string.Choose_referral);
        getSupportActionBar().setTitle(title);
    }

    @Subscribe
    public void onReferralChosenEvent (ReferralChosenEvent event){

        // An empty internal name opens another level; any other value is a selectable referral and
        // is sent to the server with retry false.
        if (!event.getReferral().getInternalName().equals("")){
            /* The user selected the referral and sending the information to server.*/
            sendReferral(event.getReferral(), false);


        }else {
            navigation.next(event.getReferral());
            mReferralFragment.bindSpecializations(navigation);
            setActionBarTitle();
        }
    }

    // Run on a background thread by ReferralPickerActivity_
    public void sendReferral(Referrals referral, boolean retry){
        // The request carries the referral's internal name and the retry flag; only the success
        // callback is handled here.
        webServerService.new CallExecutor<>(this, mainNavigation, false, webServerService.call().referal(referral.getInternalName(), retry, new Object())).enqueue(new WebServerService.RestCallback<ScoreDTO>() {


            @Override
            public void onSuccess(Call<ScoreDTO> call, Response<ScoreDTO> response) {
                // A non-null body flagged as a dry run opens the confirmation dialog with its
                // result; any other body, including null, goes to showPracticeResult.
                if (response.body() !=null && response.body().isDryRun()){
                    /*
                     * Dry run is true. Asking for retry.
                     */
                    showMultipleDiagnosisSelectionAlertDialoge(referral, response.body());
                } else {
                    showPracticeResult(response.body(), null);
                }
            }
        });
    }

    private void showPracticeResult(ScoreDTO score, Throwable throwable) {

        // A null score only logs, using the throwable's message when given or "ERROR" otherwise;
        // the caller here passes no throwable, so a null body logs "ERROR".
        if (score != null) {
            showResultScreen(score);
        }
        else {
            Log.d( "SCORE", (throwable != null ? throwable.getMessage() : "ERROR") );
        }
    }


    public void showResultScreen(ScoreDTO _score) {

        // Clearing the task with a new task makes the score screen the only activity, removing
        // this picker and everything beneath it.
        PracticeActivity_.intent(this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)
                .state(PracticeActivity.State.SCORE)
                .score(_score)
                .gameState(GameStateDTO.GameState.SCORE_SCREEN)
                .start();
    }

    // Run on the UI thread by ReferralPickerActivity_
    protected void createAlertDialog() {
        // The dialog is built only while isActive() is true; otherwise the error passes without
        // any UI.
        if (isActive()) {
            DiagnosisDialogView alertDialogView = DiagnosisDialogView_.build(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(alertDialogView.bind(DiagnosisDialogView.DialogMode.DATABASE_DOWNLOAD_ERROR_DIALOG));
            // Not cancelable by back or outside taps, so it stays until closed in code, as
            // OnDatabaseReFetchEvent does.
            builder.setCancelable(false);
            databaseAlertDialog = builder.create();
            databaseAlertDialog.show();
        }

    }

    @Override
    public void onError(Throwable throwable, DiagnosisDialogView.DialogMode mode, boolean stopIndicator) {

        // Every error reported here shows the database download error dialog, whatever the mode
        // and stopIndicator.
        createAlertDialog();

    }

    @Subscribe
    public void OnDatabaseReFetchEvent(DatabaseReFetchEvent databaseReFetchEvent) {
        // Acts only once a database dialog has been created; the database is deleted after the
        // dialog is closed.
        if (databaseAlertDialog!=null) {
            databaseAlertDialog.dismiss();
            databaseAlertDialog.cancel();
            // Delete the database
            databaseManager.deleteDatabase(this);
        }

    }

    private void showMultipleDiagnosisSelectionAlertDialoge(Referrals referral, ScoreDTO score) {
        DiagnosisDialogView alertDialogView = DiagnosisDialogView_.build(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog receives the score's result and the referral, so a retry can resend that same
        // referral from the tap event.
        builder.setView(alertDialogView.bind(DiagnosisDialogView.DialogMode.MULTIPLE_DIAGNOSIS_DIALOG_REFERRAL, score.getResult(), referral));
        builder.setCancelable(false);
        referralAlertDialog = builder.create();
        referralAlertDialog.show();
    }

    @Subscribe
    public void MultipleDiagnosisReferralAlertTappedEvent(MultipleDiagnosisReferralAlertTappedEvent event) {
        referralAlertDialog.dismiss();
        // Yes refreshes the feed; no resends the same referral with retry true, which may again
        // produce a dry run and this dialog.
        if (event.isYesTapped()) {
            /*
            Refresh the user feed
             */
            EventBus.getDefault().post(new RefreshFeedEvent());
        }
        else {
            /*
            User wants to retry.
             */
            sendReferral(event.getReferrals(), true);
        }
    }

}
