/*
 * Activity that shows one DiagnosisDialogView inside its container, in the mode given by
 * dialogMode, or as the database download error dialog when none was set. Back only leaves in
 * update-dialog mode; otherwise the screen stays until an event-bus event closes it. A re-fetch
 * event clears the database error flag and deletes the database before finishing, and a close
 * event just finishes. container, databaseManager and dialogMode must be filled in from outside
 * before init() runs.
 */
package eu.tellatro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.db.DatabaseManager;
import eu.tellatro.diagnosis.event.DatabaseReFetchEvent;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;

import org.greenrobot.eventbus.Subscribe;

/**
 * Extension widok umożliwiający wyswietlenie alertu.
 */
public class AlertHandlerActivity extends CoreActivity {

    protected DatabaseManager databaseManager;
    protected DiagnosisDialogView.DialogMode dialogMode;
    protected DiagnosisDialogView alertDialogView;

    protected FrameLayout container;
    CoreApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate; init() may later switch to full-sensor
        // rotation when portrait_only is false.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    protected void init() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        if (dialogMode == null) {
            dialogMode = DiagnosisDialogView.DialogMode.DATABASE_DOWNLOAD_ERROR_DIALOG;
        }

        // A new dialog view is built and added to the container each time init() runs; the
        // alertDialogView field is not used here.
        DiagnosisDialogView dialogView = DiagnosisDialogView_.build(this);
        dialogView.bind(dialogMode);
        container.addView(dialogView);
    }

    @Override
    public void onBackPressed() {
        // In every other mode the back press is swallowed, so the user must act on the dialog.
        if (dialogMode.equals(DiagnosisDialogView.DialogMode.UPDATE_DIALOG)) {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void ondatabaseReFetchEvent(DatabaseReFetchEvent event) {
        // Events received while the activity is not active are ignored, so the database is deleted
        // only from an active screen.
        if (isActive()) {
            databaseManager.setErrorWithDatabase(false);
            databaseManager.deleteDatabase(this);
            container.removeAllViews();
            finish();
        }
    }

    @Subscribe
    public void ondiagnosisDialogCloseEvent(DiagnosisDialogCloseEvent event) {
        if (isActive()) {
            container.removeAllViews();
            finish();
        }
    }

}
