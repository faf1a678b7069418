/*
 * Hosts a ResultsFragment for one solved session and reacts to bus events coming from it. init
 * fixes the orientation, hides the action bar, and shows the fragment in fragmentContainer using
 * sessionId and userID; the container and both ids must be set before init runs. Three @Subscribe
 * handlers either finish the screen or open CardActivity, with a diagnostic result or with a card
 * list.
 */
package eu.tellatro;

import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.tellatro.patientapp.R;

import eu.tellatro.card.event.ShowCardsEvent;
import eu.tellatro.card.event.ShowDiagnosticResultEvent;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.practice.fragment.ResultsFragment;
import eu.tellatro.practice.fragment.ResultsFragment_;
import eu.tellatro.profile.event.CloseSolvedPatientEvent;
import eu.tellatro.shared.model.SolvedPatientScoreDTO;
import eu.tellatro.shared.utils.UiUtils;

import org.greenrobot.eventbus.Subscribe;

public class SolvedPatientActivity extends CoreActivity {
    protected FragmentManager fragmentManager;

    protected String sessionId;

    protected String userID;

    protected SolvedPatientScoreDTO patientScore;
    protected ResultsFragment fragment;

    protected FrameLayout fragmentContainer;

    CoreApplication app;

    protected void init() {

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        UiUtils.disableShowHideAnimation(getSupportActionBar());
        getSupportActionBar().hide();

        fragmentManager = getSupportFragmentManager();

        showResultsFragment();
    }

    /**
     * Uses add, not replace; if a ResultsFragment is already in the container it is reused
     * instead of adding a second one.
     */
    private void showResultsFragment() {
        // After recreation the fragment manager restores the earlier fragment into the container;
        // reusing it keeps its original arguments, so changed extras are not applied to it.
        if (fragmentManager.findFragmentById(fragmentContainer.getId()) instanceof ResultsFragment) {
            fragment = (ResultsFragment) fragmentManager.findFragmentById(fragmentContainer.getId());
            return;
        }
        // The fragment is built in the MAIN_SCREEN game state with this activity's session and
        // user ids, either of which may be null if the extra was absent.
        fragment = ResultsFragment_.builder().sessionId(sessionId).userID(userID).gameState(GameStateDTO.GameState.MAIN_SCREEN).build();

        fragmentManager.beginTransaction().add(
                fragmentContainer.getId(),
                fragment).commit();
    }

    @Subscribe
    public void onClosePatientEvent(CloseSolvedPatientEvent event) {
        // The event alone closes the screen; nothing here checks which session it refers to.
        finish();
    }

    @Subscribe
    public void onDiagnosticResultClicked(ShowDiagnosticResultEvent event) {
        // HAS_BACK is passed only on this diagnostic-result path; the card-list path below sets no
        // state.
        CardActivity_.intent(this)
                .diagnosticTestResult(event.getDiagnosticTestResult())
                .state(CardActivity.State.HAS_BACK)
                .start();
    }

    @Subscribe
    public void onChiefComplaintsClicked(ShowCardsEvent event){
        CardActivity_
                .intent(this)
                .cardList(event.getCardItems())
                .start();
    }
}
