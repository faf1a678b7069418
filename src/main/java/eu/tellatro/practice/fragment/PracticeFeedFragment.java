/*
 * Shows the feed of a patient in progress and keeps it up to date. init picks a start path: load
 * the feed to learn the patient, show a given patient and feed, or show the patient and then load
 * the feed. Every network load ends in bindFeed. bindFeed merges test results and timer rows
 * sorted by index, fills the totals and the FAB label, triggers onboarding tips and posts
 * FeedRefreshedEvent. onResume, RefreshFeedEvent and testOrdered all reload through fetchFeed,
 * while the resultFragment and feedShown flags decide whether a resume reloads.
 */
package eu.tellatro.practice.fragment;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.CardActivity;
import eu.tellatro.CardActivity_;
import eu.tellatro.MiniFeedActivity_;
import eu.tellatro.PracticeActivity;
import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.card.event.ShowCardsEvent;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.practice.event.FeedRefreshedEvent;
import eu.tellatro.practice.event.PatientLoadedEvent;
import eu.tellatro.practice.event.RefreshFeedEvent;
import eu.tellatro.practice.model.FabLabelController;
import eu.tellatro.practice.model.FeedTimerDTO;
import eu.tellatro.practice.view.FeedListItemView;
import eu.tellatro.practice.view.FeedListItemView_;
import eu.tellatro.practice.view.PracticeFeedHeaderView;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.FeedDTO;
import eu.tellatro.shared.model.PatientDTO;
import eu.tellatro.shared.ui.ShimmerLoader;
import eu.tellatro.shared.utils.UiUtils;
import eu.tellatro.view.ViewWrapper;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The feed of the patient in progress: the patient header, the used money and time, and one row
 * per test result or timer. The feed comes from StartPracticeEvent or is loaded with GET feed.
 */
@EFragment(R.layout.fragment_practice_feed)
public class PracticeFeedFragment extends CoreFragment {

    private static final String TAG = PracticeFeedFragment.class.getSimpleName();

    @ViewById
    RelativeLayout root;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    ShimmerLayout resourceShimmer;

    @ViewById
    TextView moneyAmount;

    @ViewById
    TextView timeAmount;

    @ViewById
    FancyButton complaintsButton;

    @ViewById
    RelativeLayout bottomHeader;

    @ViewById
    PracticeFeedHeaderView headerView;

    /**
     * Holds lastFeedFetchTime, which bindFeed updates on every load.
     */
    @App
    CoreApplication app;

    @Bean
    NavigationModule navigation;

    @Bean
    WebServerService webServerService;

    @Bean
    OnBoardingManager onBoardingManager;

    @FragmentArg
    @InstanceState
    PatientDTO patient;

    /**
     * When it is present at start together with a patient, init shows it without a network call.
     * getPatient and bindFeed overwrite this field with each loaded feed, and the header reads its
     * in-game menu flag.
     */
    @FragmentArg
    FeedDTO feed;

    @FragmentArg
    @InstanceState
    int specialization;

    @FragmentArg
    @InstanceState
    int specializationMode;

    /**
     * Set when the activity was restarted on a patient in progress; the patient then comes with
     * the loaded feed.
     */
    @FragmentArg
    @InstanceState
    boolean resumePatient;

    protected FeedAdapter adapter;
    protected ShimmerLoader resourceLoader;
    /**
     * May be null. bindFeed then skips the FAB label update. The activity sets and clears it
     * through the two setters below.
     */
    protected FabLabelController fabLabelController;

    /**
     * Set by the activity before it shows a result on top of the feed, so the next resume does
     * not load the feed again.
     */
    protected boolean resultFragment;
    /**
     * Becomes true once a feed has been shown while attached. It is saved across recreation, so a
     * restored fragment reloads on resume.
     */
    @InstanceState
    protected boolean feedShown;

    @AfterViews
    void init() {
        adapter = new FeedAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // While loading, the money and time texts get the shimmer background colour. Once loaded,
        // they go back to transparent.
        resourceLoader = new ShimmerLoader(resourceShimmer) {
            @Override
            protected void onLoading() {
                moneyAmount.setBackgroundColor(getResources().getColor(R.color.shimmer_background_color));
                timeAmount.setBackgroundColor(getResources().getColor(R.color.shimmer_background_color));
            }

            @Override
            protected void onLoaded() {
                moneyAmount.setBackgroundColor(Color.TRANSPARENT);
                timeAmount.setBackgroundColor(Color.TRANSPARENT);
            }
        };
        // The resource shimmer stops in bindFeed or bindError. Both loaders start before any data
        // is requested.
        resourceLoader.startLoading();
        headerView.shimmerLoader().startLoading();

        // Possible starts: resumePatient or no patient leads to getPatient; a patient with a feed
        // is shown at once; a patient without a feed is shown with fetchFeedAfter set to true,
        // which then loads the feed.
        if (resumePatient || patient == null) {
            getPatient();
        } else if (feed != null) {
            bind(patient, false);
            bindFeed(feed);
        } else {
            bind(patient, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is used once. The resume after a result is skipped, and later resumes reload
        // again. On a fresh start feedShown is still false, so onResume does not duplicate init's
        // own load.
        if (resultFragment) {
            resultFragment = false;
        } else if (feedShown) {
            fetchFeed();
        }
    }

    /**
     * The patient of a resumed session is only known from the feed.
     */
    @Background
    void getPatient() {
        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().getFeed())
                .enqueue(new WebServerService.RestCallback<FeedDTO>() {
                    @Override
                    public void onSuccess(Call<FeedDTO> call, Response<FeedDTO> response) {
                        // The header reads the feed's in-game menu flag.
                        feed = response.body();
                        // Passes false because this response already is the feed. bindFeed shows
                        // it without a second request.
                        bind(response.body().getPatient(), false);
                        bindFeed(response.body());
                    }

                    @Override
                    public void onCustomError(Call<FeedDTO> call, Throwable t) {
                        bindError(t);
                    }
                });
    }

    @Background
    void fetchFeed() {
        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().getFeed())
                .enqueue(new WebServerService.RestCallback<FeedDTO>() {
                    @Override
                    public void onSuccess(Call<FeedDTO> call, Response<FeedDTO> response) {
                        // Refreshes only the rows and the totals. The patient header is not bound
                        // again.
                        bindFeed(response.body());
                    }

                    @Override
                    public void onCustomError(Call<FeedDTO> call, Throwable t) {
                        bindError(t);
                    }
                });
    }

    @UiThread
    void bind(PatientDTO patient, boolean fetchFeedAfter) {
        this.patient = patient;
        // A @UiThread call can arrive after the fragment has left its activity, so the header is
        // touched only while it is attached. The event and the feed request still go out.
        if (isAdded()) {
            // When the patient is bound before any feed exists, which happens on the patient-only
            // start, the menu flag is passed as false.
            headerView.bind(patient, false, feed != null && feed.isIngameMenuButton());
        }
        EventBus.getDefault().post(new PatientLoadedEvent(patient));
        if (fetchFeedAfter) {
            fetchFeed();
        }
    }

    /**
     * Timers are shown as rows among the results, all ordered by index. The activity and the
     * header follow through FeedRefreshedEvent.
     */
    @UiThread
    void bindFeed(FeedDTO model) {
        // The feed and the fetch time are stored before the attachment check, so even a detached
        // fragment keeps the latest feed.
        feed = model;
        // Timer rows compare the server time with this moment.
        app.lastFeedFetchTime = new Date();
        // When detached, no view is touched and FeedRefreshedEvent is not posted.
        if (!isAdded()) {
            return;
        }
        feedShown = true;

        List<DiagnosticTestResultDTO> items = new ArrayList<>();
        // A null list of results or timers counts as empty.
        if (model.getTestResults() != null) {
            items.addAll(model.getTestResults());
        }
        if (model.getTimers() != null) {
            for (FeedTimerDTO timer : model.getTimers()) {
                // Each timer becomes a DiagnosticTestResultDTO so that timers share the list and
                // the sort with results. createRowToolTip skips items whose getFeedTimer is
                // non-null.
                items.add(timer.getFakeDiagnosticTestResult());
            }
        }
        // Sorts ascending by index as a double, so indices 2, 0.5 and 1 give the order 0.5, 1, 2.
        // Collections.sort is stable, so when indices are equal, results stay ahead of timers,
        // following the order in which they were added.
        Collections.sort(items, new Comparator<DiagnosticTestResultDTO>() {
            @Override
            public int compare(DiagnosticTestResultDTO first, DiagnosticTestResultDTO second) {
                return Double.compare(first.getIndex(), second.getIndex());
            }
        });
        // The whole list is replaced on every load, and every row is bound again.
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();

        moneyAmount.setText(UiUtils.formatCost(getContext(), model.getTotalCost()));
        timeAmount.setText(UiUtils.formatElapsedTime(getContext(), model.getTotalTime()));
        resourceLoader.stopLoading();

        if (fabLabelController != null) {
            // A null or empty text hides the label, and any other text replaces it.
            if (model.getFabText() != null && !model.getFabText().isEmpty()) {
                fabLabelController.setFabLabel(model.getFabText());
            } else {
                fabLabelController.hideFabLabel();
            }
        }

        // Tips are saved first and then checked after the next layout. A feed without tooltips
        // triggers no tip check.
        if (model.getTooltips() != null) {
            onBoardingManager.saveToolTip(model.getTooltips());
            createToolTip();
        }

        // Posted last, so subscribers see the rows and totals already filled.
        EventBus.getDefault().post(new FeedRefreshedEvent(model));
    }

    @UiThread
    void bindError(Throwable throwable) {
        Log.d(TAG, "Feed could not be loaded: " + (throwable != null ? throwable.getMessage() : ""));
        // Only the resource shimmer stops. The rows keep whatever they showed before the error.
        if (isAdded()) {
            resourceLoader.stopLoading();
        }
    }

    /**
     * At most one tip is shown: chief complaints, then the examine button, then the first negative
     * and the first other result row.
     */
    protected void createToolTip() {
        // Waits for the next layout so that rows and buttons have positions to anchor on. The
        // listener removes itself first, so each createToolTip call acts once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!isAdded()) {
                    return;
                }
                if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.CHIEF_COMPLAINTS)) {
                    onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW,
                            OnBoardingManager.Step.CHIEF_COMPLAINTS, getContext(), complaintsButton, 0, 0);
                } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.PLUS_BUTTON)) {
                    // Assumes the fragment is hosted by PracticeActivity, which supplies the FAB
                    // anchor.
                    onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE,
                            OnBoardingManager.Step.PLUS_BUTTON, getContext(), ((PracticeActivity) getActivity()).getFabView(), 0, 0);
                } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.FIRST_NEGATIVE_FEED_TOOLTIP)) {
                    createRowToolTip(OnBoardingManager.Step.FIRST_NEGATIVE_FEED_TOOLTIP, true);
                } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.FIRST_NONE_NEGATIVE_TOOLTIP)) {
                    createRowToolTip(OnBoardingManager.Step.FIRST_NONE_NEGATIVE_TOOLTIP, false);
                }
            }
        });
    }

    /**
     * Anchors the tip on the clickable part of the first laid-out row with that negative flag.
     */
    protected void createRowToolTip(OnBoardingManager.Step step, boolean negative) {
        // Walks the rows in sort order and stops at the first match, even when that row is not
        // laid out. For example, if the first negative row is off screen, no tip is shown, even if
        // a later negative row is visible.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DiagnosticTestResultDTO item = adapter.getItem(i);
            if (item.getFeedTimer() == null && item.isNegative() == negative) {
                View row = recyclerView.getLayoutManager().findViewByPosition(i);
                if (row instanceof FeedListItemView) {
                    onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW,
                            step, getContext(), ((FeedListItemView) row).getRoot(), 0, 0);
                }
                return;
            }
        }
    }

    @Click(R.id.complaintsButton)
    public void complaintsButtonClicked() {
        // Taps before a patient is known do nothing.
        if (patient != null) {
            EventBus.getDefault().post(new ShowCardsEvent(patient.getChiefComplaints()));
            AnalyticHelper.logAnalyticEvent(getContext(), "chiefComplaints_open", null);
        }
    }

    @Click(R.id.profileImage)
    void showResults() {
        // Tapping the profile image scrolls back to the first row.
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Shows a freshly ordered result and reloads the feed, which then holds it.
     */
    public void testOrdered(DiagnosticTestResultDTO testResult) {
        // With sub items, the result opens in MiniFeedActivity with back navigation. With card sub
        // items only, it opens in CardActivity without back. With neither, only the reload
        // happens.
        if (testResult.hasSubItems()) {
            MiniFeedActivity_.intent(this).state(CardActivity.State.HAS_BACK).diagnosticTestResult(testResult).start();
        } else if (testResult.hasCardSubItems()) {
            CardActivity_.intent(this).state(CardActivity.State.HAS_NO_BACK).diagnosticTestResult(testResult).start();
        }
        fetchFeed();
    }

    public void setResultFragment(boolean resultFragment) {
        this.resultFragment = resultFragment;
    }

    public void setFabLabelController(FabLabelController fabLabelController) {
        this.fabLabelController = fabLabelController;
    }

    public void removeFabLabelcontroller() {
        fabLabelController = null;
    }

    /**
     * Reloads the feed in the background whenever this event arrives while the fragment is
     * subscribed.
     */
    @Subscribe
    public void onRefreshFeedEvent(RefreshFeedEvent event) {
        fetchFeed();
    }

    /**
     * Feed rows for DiagnosticTestResultDTO items; also used by MiniFeedActivity.
     */
    public static class FeedAdapter extends RecyclerViewAdapterBase<DiagnosticTestResultDTO, FeedListItemView> {

        @Override
        protected FeedListItemView onCreateItemView(ViewGroup parent, int viewType) {
            FeedListItemView view = FeedListItemView_.build(parent.getContext());
            // Gives each built row full width and its own height inside the RecyclerView.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public void onBindViewHolder(ViewWrapper<FeedListItemView> holder, int position) {
            // The position comes first here, the opposite of ResultFeedAdapter's bind call.
            holder.getView().bind(position, getItem(position), getItemCount());
        }
    }
}
