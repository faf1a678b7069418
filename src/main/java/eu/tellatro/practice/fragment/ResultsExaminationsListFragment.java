/*
 * Shows one list of test results chosen by resultListType: performed tests, missed tests, or a
 * collection of alternatives. init creates the adapter and layout manager, takes any list not
 * already bound from score, and addRelevantListToAdapter tags and adds the chosen list or fills an
 * empty view with texts from score or string defaults. After the first layout the height of the
 * first row is posted on EventBus. Event handlers place onboarding tooltips over the first missed
 * group or the first missed test, and the button on the empty missed screen sends a subscribe call
 * whose game state goes to navigation.
 */
package eu.tellatro.practice.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.practice.adapter.ResultFeedAdapter;
import eu.tellatro.practice.enums.ResultListType;
import eu.tellatro.practice.event.RecycleViewReadyEvent;
import eu.tellatro.practice.event.ShowAlternativeGroupToolTip;
import eu.tellatro.practice.event.ShowFirstMissedTestToolTip;
import eu.tellatro.practice.view.FeedListItemView;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.ScoreDTO;
import eu.tellatro.shared.model.TestResultForScoringDTO;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import static eu.tellatro.shared.model.TestResultForScoringDTO.Correctness.MISSING;
import static eu.tellatro.shared.model.TestResultForScoringDTO.Correctness.MISSING_GROUP;

@EFragment(R.layout.fragment_results_and_exams_list)
public class ResultsExaminationsListFragment extends CoreFragment {

    /**
     * Set once the first row's height has been posted, so later layouts from repeated init calls
     * post nothing more.
     */
    protected boolean heightIsMeasured;

    @App
    CoreApplication app;

    @Bean
    NavigationModule navigation;

    @Bean
    WebServerService webServerService;

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewById(R.id.emptyView)
    LinearLayout emptyView;

    @ViewById(R.id.emptyViewFirstLine)
    TextView emptyViewFirstLine;

    @ViewById(R.id.emptyViewSecondLine)
    TextView emptyViewSecondLine;

    @ViewById(R.id.missedTestsButton)
    Button missedTestsButton;

    @Bean
    OnBoardingManager onBoardingManager;

    /**
     * Replaced by a new manager on every init call.
     */
    protected LinearLayoutManager linearLayoutManager;
    protected ResultFeedAdapter adapter;

    /**
     * Each inner list is one group of missed tests; a group with more than one entry is shown as a
     * single row.
     */
    ArrayList<ArrayList<TestResultForScoringDTO>> missedExaminationsList;
    ArrayList<TestResultForScoringDTO> performedExaminationsList;
    ArrayList<TestResultForScoringDTO> alternativeExaminationsList;
    DiagnosticTestResultDTO diagnosticTestResultDTO;

    /**
     * Selects the branch in addRelevantListToAdapter; with any other value, including null,
     * nothing is added and the empty view is left untouched.
     */
    ResultListType resultListType;
    ScoreDTO score;
    GameStateDTO.GameState gameState;

    @AfterViews
    void init() {
        // A fresh adapter on every init, so rebinding does not keep rows from an earlier list.
        // score must be set before init runs, since the fallbacks and empty-view texts read from
        // it.
        adapter = new ResultFeedAdapter();
        linearLayoutManager = new LinearLayoutManager(getContext());

        // The performed and missed lists are taken from score unless a bind has passed them.
        if (performedExaminationsList == null) {
            performedExaminationsList = score.getPerformedTests();
        }
        if (missedExaminationsList == null) {
            missedExaminationsList = score.getMissedTests();
        }
        addRelevantListToAdapter();

        recyclerView.setLayoutManager(linearLayoutManager);
        // The inner adapter is wrapped for fade-in animation; getAdapter returns the inner
        // adapter, not this wrapper.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        recyclerView.setAdapter(animationAdapter);
        recyclerView.setItemAnimator(new FadeInAnimator());

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so it runs for one layout pass per init call. If no row
                        // exists at position 0 yet, such as for an empty list, nothing is posted
                        // and the flag stays false, so a later init can try again.
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (!heightIsMeasured) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            FeedListItemView child = (FeedListItemView) layoutManager.findViewByPosition(0);
                            if (child != null) {
                                //The height of all children is the same as the first one
                                EventBus.getDefault().post(new RecycleViewReadyEvent(child.getHeight()));
                                heightIsMeasured = true;
                            }
                        }
                    }
                }
        );
    }
    @NonNull
    private ArrayList<TestResultForScoringDTO> convertDiagnosticTestResults(ArrayList<ArrayList<TestResultForScoringDTO>> testResultCollection) {
        ArrayList<TestResultForScoringDTO> newList = new ArrayList<>();
        for (int i = 0; i < testResultCollection.size(); i++) {
            if(testResultCollection.get(i).size() > 1) {
                TestResultForScoringDTO dto = testResultCollection.get(i).get(0);
                dto.setCorrectness(MISSING_GROUP);
                dto.setSubItems(testResultCollection.get(i));
                newList.add(dto);
            } else {
                newList.add(testResultCollection.get(i).get(0));
            }
        }
        return newList;
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Empty state for no missed tests: texts from score are used only when non-null and non-empty,
     * otherwise the string resources.
     */
    private void setEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        if(score.getNoneMissedPrimaryText() != null && !score.getNoneMissedPrimaryText().isEmpty()) {
            emptyViewFirstLine.setText(score.getNoneMissedPrimaryText());
        } else {
        emptyViewFirstLine.setText(R.string.ResultFragment_empty_amazing);
        }
        if(score.getNoneMissedSecondaryText() != null && !score.getNoneMissedSecondaryText().isEmpty()) {
            emptyViewSecondLine.setText(score.getNoneMissedSecondaryText());
        } else {
        emptyViewSecondLine.setText(R.string.ResultFragment_empty_no_missed);
        }
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Empty state for the performed and collection lists, with the same fallback rule as
     * setEmptyView.
     */
    private void setEmptyViewPerformed() {
        emptyView.setVisibility(View.VISIBLE);
        if(score.getNonePerformedPrimaryText() != null && !score.getNonePerformedPrimaryText().isEmpty()) {
            emptyViewFirstLine.setText(score.getNonePerformedPrimaryText());
        } else {
            emptyViewFirstLine.setText(R.string.ResultFragment_performed_first);
        }
        if(score.getNonePerformedSecondaryText() != null && !score.getNonePerformedSecondaryText().isEmpty()) {
            emptyViewSecondLine.setText(score.getNonePerformedSecondaryText());
        } else {
            emptyViewSecondLine.setText(R.string.ResultFragment_performed_second);
        }
        recyclerView.setVisibility(View.GONE);
    }

    private void addRelevantListToAdapter() {
        if(resultListType == ResultListType.PERFORMED) {
            if(!performedExaminationsList.isEmpty()) {
                for (TestResultForScoringDTO test : performedExaminationsList) {
                    // The category is set on the shared DTOs in place, so it reflects the last
                    // list type that tagged them.
                    test.getTestResult().getDiagnosticTest().setCategory("performed");
                }
                adapter.addAll(performedExaminationsList);
                hideEmptyView();
            } else {
                setEmptyViewPerformed();
            }
        } else if (resultListType == ResultListType.MISSED) {
            if(!missedExaminationsList.isEmpty()) {
                ArrayList<TestResultForScoringDTO> mappedMissedExams = convertDiagnosticTestResults(missedExaminationsList);
                for (TestResultForScoringDTO test : mappedMissedExams) {
                    test.getTestResult().getDiagnosticTest().setCategory("missed");
                }
                adapter.addAll(mappedMissedExams);
                hideEmptyView();
            } else {
                setEmptyView();

                // When score provides button text, the button takes the place of the second line.
                // Colours come from Color.parseColor, which throws on a string it cannot parse;
                // without a value, text is white and the background is
                // score_subscribe_button_color.
                if(score.getMissedTestsButtonText() != null && !score.getMissedTestsButtonText().isEmpty()) {
                    emptyViewSecondLine.setVisibility(View.GONE);
                    missedTestsButton.setVisibility(View.VISIBLE);
                    missedTestsButton.setText(score.getMissedTestsButtonText());
                    int textColor = score.getMissedTestsButtonTextColor() != null && !score.getMissedTestsButtonTextColor().isEmpty() ?
                            Color.parseColor(score.getMissedTestsButtonTextColor()) :
                            Color.WHITE;
                    missedTestsButton.setTextColor(textColor);
                    int color = score.getMissedTestsButtonColor() != null && !score.getMissedTestsButtonColor().isEmpty() ?
                            Color.parseColor(score.getMissedTestsButtonColor()) :
                            getResources().getColor(R.color.score_subscribe_button_color);
                    missedTestsButton.setBackgroundColor(color);
                } else {
                    emptyViewSecondLine.setVisibility(View.VISIBLE);
                    missedTestsButton.setVisibility(View.GONE);
                }
            }
        } else if (resultListType == ResultListType.COLLECTION) {
            // Unlike the other branches, this clears and notifies explicitly. hideIcons is set
            // before notifyDataSetChanged, so rows are drawn without icons, and
            // alternativeExaminationsList must be non-null, which only bind sets.
            adapter.clear();

            if(!alternativeExaminationsList.isEmpty()) {
                adapter.addAll(alternativeExaminationsList);
                for (TestResultForScoringDTO test: alternativeExaminationsList) {
                    test.setHideIcons(true);
                }
                adapter.notifyDataSetChanged();

                hideEmptyView();
            } else {
                setEmptyViewPerformed();
            }
        }
    }

    /**
     * Sets the list type, alternatives and game state, then rebuilds through init; the views must
     * already exist, since init uses them directly.
     */
    public void bind(ResultListType resultListType, ArrayList<TestResultForScoringDTO> alternativeExams, GameStateDTO.GameState gameState) {
        this.resultListType = resultListType;
        this.alternativeExaminationsList = alternativeExams;
        this.gameState = gameState;
        init();
    }

    /**
     * Replaces the missed groups used by init and by both tooltip handlers; every group must be
     * non-empty for convertDiagnosticTestResults.
     */
    public void bindMissed(ResultListType resultListType, ArrayList<ArrayList<TestResultForScoringDTO>> missedTests, GameStateDTO.GameState gameState) {
        this.resultListType = resultListType;
        this.missedExaminationsList = missedTests;
        this.gameState = gameState;
        init();
    }

    /**
     * Replaces the performed list, so init does not fall back to score for it.
     */
    public void bindPerformed(ResultListType resultListType, ArrayList<TestResultForScoringDTO> performedTests, GameStateDTO.GameState gameState) {
        this.resultListType = resultListType;
        this.performedExaminationsList = performedTests;
        this.gameState = gameState;
        init();
    }

    @Subscribe
    public void onShowAlternativeGroupToolTips(ShowAlternativeGroupToolTip event) {
        // Walks the missed groups in order, counting every entry passed, and uses that count as
        // the layout position of the first MISSING_GROUP row. For [[A],[B,C]] with B marked, A
        // raises index to 1, so the tooltip goes on row 1. The search stops at the first match
        // even when that row is not laid out and no tooltip is made; the horizontal offset is half
        // the row width minus twice DefaultSideMargin.
        int index = 0;
        boolean tooltipShown = false;
        for (ArrayList<TestResultForScoringDTO> scoringAttributesDTOs : missedExaminationsList) {
            for (TestResultForScoringDTO testResultForScoringDTO : scoringAttributesDTOs) {
                if(testResultForScoringDTO.getCorrectness().equals(MISSING_GROUP)) {
                    FeedListItemView child = (FeedListItemView) recyclerView.getLayoutManager().findViewByPosition(index);
                    if (child != null) {
                        onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE, OnBoardingManager.Step.ALTERNATIVE_GROUP, getContext(), child, 0f, (child.getWidth() / 2) - getResources().getDimension(R.dimen.DefaultSideMargin) *2);
                    }
                    tooltipShown = true;
                    break;
                } else {
                    index++;
                }
            }
            if(tooltipShown) {
                break;
            }
        }
    }

    @Subscribe
    public void onShowFirstMissedTestToolTips(ShowFirstMissedTestToolTip event) {
        // Same search as onShowAlternativeGroupToolTips, but it stops at the first MISSING entry
        // and shows the FIRST_MISSED_TEST step.
        int index = 0;
        boolean tooltipShown = false;
        for (ArrayList<TestResultForScoringDTO> scoringAttributesDTOs : missedExaminationsList) {
            for (TestResultForScoringDTO testResultForScoringDTO : scoringAttributesDTOs) {
                if(testResultForScoringDTO.getCorrectness().equals(MISSING)) {
                    FeedListItemView child = (FeedListItemView) recyclerView.getLayoutManager().findViewByPosition(index);
                    if (child != null) {
                        onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE, OnBoardingManager.Step.FIRST_MISSED_TEST, getContext(), child, 0f, (child.getWidth() / 2) - getResources().getDimension(R.dimen.DefaultSideMargin) *2);
                    }
                    tooltipShown = true;
                    break;
                } else index++;
            }
            if(tooltipShown) {
                break;
            }
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Returns the inner adapter, without the animation wrapper set on the RecyclerView.
     */
    public ResultFeedAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only stores the manager; the next init replaces it with a new one.
     */
    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Click(R.id.missedTestsButton)
    void missedTestsButtonClick() {
        subscribeFromScoreScreen("missedTests");
    }

    /**
     * Network calls
     */
    protected void subscribeFromScoreScreen(String pressedFrom) {
        // Sends the bound game state as its ordinal, or 0 when none was bound; the context must be
        // an Activity because of the casts here and in the callback.
        WebServerService.CallExecutor<GameStateDTO> executor =
                webServerService.new CallExecutor<GameStateDTO>((Activity) getContext(), navigation, false, webServerService.call()
                                                                                                                           .subscribeFromScoreScreen(pressedFrom, gameState != null ? gameState.ordinal() : 0));
        executor.enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                // Only success is handled here; the game state in the response body goes straight
                // to navigation.
                navigation.processGameState((Activity) getContext(), response.body());
            }
        });
    }

}
