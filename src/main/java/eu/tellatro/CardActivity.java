/*
 * Shows diagnostic cards in a fragment container. init sets orientation and the up button from
 * state, then shows a preset diagnosticTestResult, else a preset cardList titled as complaints,
 * else fetches a result from the web server. Event-bus events push deeper card lists or an image
 * grid onto the back stack, and an OK event finishes with PICK_EXAMINATION_RESP. Back pops the
 * stack first; at the root it runs the fragment's OK listener and leaves only in HAS_BACK state.
 * When isChiefComplaitsScreen is set, onStop logs the visible time since onStart.
 */
package eu.tellatro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellatro.patientapp.R;

import eu.tellatro.card.event.ShowCardsEvent;
import eu.tellatro.card.event.ShowImageCardsEvent;
import eu.tellatro.card.fragment.CardFragment;
import eu.tellatro.card.fragment.CardFragment_;
import eu.tellatro.card.fragment.ImageGridFragment;
import eu.tellatro.card.fragment.ImageGridFragment_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.examination.event.ExaminationButtonOkEvent;
import eu.tellatro.net.WebServerService;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.CardDTO;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.ImageSeriesDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class CardActivity extends CoreActivity {

    CoreApplication app;

    NavigationModule navigation;

    WebServerService webServerService;

    private CardFragment cardFragment;

    private FragmentManager fragmentManager;

    /**
     * Defaults to HAS_BACK; a null state is treated the same way in init().
     */
    State state = State.HAS_BACK;

    FrameLayout containerForCardFragment;

    DiagnosticTestResultDTO diagnosticTestResult;

    ArrayList<CardDTO> cardList;

    boolean isChiefComplaitsScreen;

    Date startDate;

    Date endDate;

    void init() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        // HAS_BACK shows the up arrow, HAS_NO_BACK hides it, and null falls through to showing it.
        if (state != null) {
            switch (state) {
                case HAS_BACK:
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    break;
                case HAS_NO_BACK:
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                    break;
            }
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Must be assigned before any showCardFragment call or back press, since both use it.
        fragmentManager = getSupportFragmentManager();
        if (diagnosticTestResult != null) {
            showCardFragment(diagnosticTestResult);
        } else if (cardList != null) {
            showCardFragment(cardList, false, getResources().getString(R.string.CardActivity_title_complaints));
        } else {
            fetchTestComplexResult();
        }
    }

    /**
     * The image grid replaces the cards and goes on the back stack under "Image", so back returns
     * to the card list.
     */
    protected void showCardResultFragment(ImageSeriesDTO imageSeries) {
        ImageGridFragment imageGridFragment =
                ImageGridFragment_
                        .builder()
                        .imageSeries(imageSeries)
                        .containerId(containerForCardFragment.getId())
                        .build();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerForCardFragment.getId(), imageGridFragment)
                .addToBackStack("Image")
                .commit();
    }

    void fetchTestComplexResult() {
        webServerService.new CallExecutor<DiagnosticTestResultDTO>(this, navigation, false,
                webServerService.call().orderTestTest()
        ).enqueue(new WebServerService.RestCallback<DiagnosticTestResultDTO>() {

            @Override
            public void onSuccess(Call<DiagnosticTestResultDTO> call, Response<DiagnosticTestResultDTO> response) {
                // The result is kept in the field as well as shown.
                diagnosticTestResult = response.body();
                showCardFragment(response.body());
            }

            @Override
            public void onCustomError(Call<DiagnosticTestResultDTO> call, Throwable error) {
                super.onCustomError(call, error);
                // The error is not passed on, so handleError only writes the "onError" debug line.
                handleError(null);
            }
        });
    }

    private void handleError(Throwable error) {
        if (error != null) {
            error.printStackTrace();
        } else {
            Log.d("CardActivity", "onError");
        }
    }

    void showCardFragment(DiagnosticTestResultDTO diagnosticTestResult) {
        // Skips the fragment transaction when the activity is no longer active, for example when
        // the web response arrives after leaving the screen.
        if (isActive()) {
            cardFragment = CardFragment_.builder()
                    .diagnosticResult(diagnosticTestResult)
                    .title(diagnosticTestResult.getDisplayName())
                    .state(state)
                    .build();
            fragmentManager.beginTransaction().replace(containerForCardFragment.getId(), cardFragment).commit();
        }
    }

    void showCardFragment(ArrayList<CardDTO> cards, boolean addToBackStak, String title) {
        if (isActive()) {
            if (addToBackStak) {
                cardFragment = CardFragment_.builder().cardItems(cards).title(title).state(state).build();
            } else {
                cardFragment = CardFragment_.builder().cardItems(cards).title(title).state(state).build();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(containerForCardFragment.getId(), cardFragment);
            // Only pushed lists join the back stack, so the first fragment shown stays at the
            // root.
            if (addToBackStak) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through the same back logic; super is still called afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Popped entries are handled first; the root-level logic runs only with an empty back
        // stack.
        if(fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (isActive()) {
            if (fragmentManager.getFragments().size() > 0 && fragmentManager.getFragments().get(0) != null) {
                // The fragment at index 0 is treated as the root CardFragment, and its OK listener
                // runs before any exit.
                CardFragment fragment = (CardFragment) fragmentManager.getFragments().get(0);
                if (fragment.getOkClickListener() != null) {
                    fragment.getOkClickListener().okClickListener();
                }
                // In HAS_NO_BACK the OK listener still runs, but the activity stays open.
                if (state.equals(State.HAS_BACK)) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Subscribe
    public void onShowCardEvent(ShowCardsEvent event) {
        // A null or empty list is ignored; the title comes from the first card's description, or
        // from its display name when the description is null.
        if (event.getCardItems() != null && !event.getCardItems().isEmpty()) {
            CardDTO cardDTO = event.getCardItems().get(0);
            showCardFragment(event.getCardItems(), true,
                    cardDTO.getDescription() != null ? cardDTO.getDescription() : cardDTO.getDisplayName());
        }
    }

    @Subscribe
    public void onShowImageCardsEvent(ShowImageCardsEvent event) {
        showCardResultFragment(event.getImageSeries());
    }

    @Subscribe
    public void onExaminationButtonOkEvent(ExaminationButtonOkEvent event) {
        // Finishes with an empty intent; the caller only checks the result code.
        setResult(PracticeActivity.PICK_EXAMINATION_RESP, new Intent());
        finish();
    }

    public enum State {
        HAS_BACK,
        HAS_NO_BACK
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every onStart, so each visible period is timed on its own.
        startDate = new Date();
    }

    @Override
    public void onStop() {
        if(isChiefComplaitsScreen){
            endDate = new Date();
            long diffMillis = endDate.getTime() - startDate.getTime();
            // toSeconds truncates: onStart at 10:00:00.000 and onStop at 10:01:05.900 give 65900
            // ms, logged as 65 seconds.
            int diffSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(diffMillis);
            Bundle bundle = new Bundle();
            bundle.putInt("chiefcomplaints_screen_time", diffSeconds);
            AnalyticHelper.logAnalyticEvent(this, "chiefcomplaints_screen_time", bundle);
        }
        super.onStop();
    }
}
