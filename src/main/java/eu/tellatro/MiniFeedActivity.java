/*
 * Lists the sub-items of the passed-in result through PracticeFeedFragment's feed adapter and
 * routes each tapped row by event. init() sets the orientation, the up arrow and the title from
 * the extras, then fills and attaches the adapter. onDiagnosticResultClicked picks the next
 * screen.
 */
package eu.tellatro;

import android.content.pm.ActivityInfo;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.card.event.ShowDiagnosticResultEvent;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.practice.fragment.PracticeFeedFragment;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the sub-results of one feed result as feed rows. A tapped row opens its cards, or another
 * mini feed when it has sub-results of its own.
 */
@EActivity(R.layout.activity_mini_feed)
public class MiniFeedActivity extends CoreActivity {

    @ViewById
    RecyclerView recyclerView;

    /**
     * As in CardActivity, only HAS_NO_BACK hides the up arrow.
     */
    @Extra
    CardActivity.State state = CardActivity.State.HAS_BACK;

    @Extra
    DiagnosticTestResultDTO diagnosticTestResult;

    protected PracticeFeedFragment.FeedAdapter adapter;

    @AfterViews
    void init() {
        // portrait_only is a resource boolean, so the lock can differ by device configuration;
        // otherwise the sensor may choose any of the four orientations.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        boolean hasBack = state != CardActivity.State.HAS_NO_BACK;
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasBack);
        getSupportActionBar().setDisplayShowHomeEnabled(hasBack);
        // diagnosticTestResult must be set by the launching intent, since init() reads its name
        // and sub-items without a null check.
        getSupportActionBar().setTitle(diagnosticTestResult.getDisplayName());

        adapter = new PracticeFeedFragment.FeedAdapter();
        // The adapter is filled before it is attached to the RecyclerView; an empty sub-item list
        // gives an empty screen.
        adapter.addAll(diagnosticTestResult.getSubItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like back, so it returns to the previous screen instead of a
            // fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onDiagnosticResultClicked(ShowDiagnosticResultEvent event) {
        // Example: a tapped result that has sub-items opens another MiniFeedActivity one level
        // deeper, while one without them opens CardActivity; both pass HAS_BACK so the next screen
        // shows an up arrow.
        if (event.getDiagnosticTestResult().hasSubItems()) {
            MiniFeedActivity_.intent(this).state(CardActivity.State.HAS_BACK).diagnosticTestResult(event.getDiagnosticTestResult()).start();
        } else {
            CardActivity_.intent(this).state(CardActivity.State.HAS_BACK).diagnosticTestResult(event.getDiagnosticTestResult()).start();
        }
    }
}
