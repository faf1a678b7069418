/*
 * Shows the results screen for a solved case: a score header, a tabbed pager of performed and
 * missed examinations, an optional patient header and a single action button. init measures the
 * screen and then either binds an already known ScoreDTO or fetches it, with bind() building the
 * two child list fragments. The height of the pager container, and whether the inner lists scroll,
 * depends on where the tab strip sits and on the row height reported by RecycleViewReadyEvent.
 * EventBus events can swap page 0 to a collection list, which switches the button to BACK. The
 * button's state drives closing, the bonus question or feedback, and the screen time is logged
 * between onStart and onStop.
 */
package eu.tellatro.practice.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellatro.patientapp.R;

import eu.tellatro.PracticeActivity;
import eu.tellatro.QuestionScreenActivity_;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.practice.adapter.ResultsFragmentPagerAdapter;
import eu.tellatro.practice.enums.ResultListType;
import eu.tellatro.practice.event.RecycleViewReadyEvent;
import eu.tellatro.practice.event.ShowAlternativeGroupToolTip;
import eu.tellatro.practice.event.ShowFeedbackEvent;
import eu.tellatro.practice.event.ShowFirstMissedTestToolTip;
import eu.tellatro.practice.event.ShowMissedCollectionEvent;
import eu.tellatro.practice.view.PracticeFeedHeaderView;
import eu.tellatro.practice.view.PracticeFeedHeaderView_;
import eu.tellatro.practice.view.ResultsHeaderView;
import eu.tellatro.profile.event.CloseSolvedPatientEvent;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.PatientDTO;
import eu.tellatro.shared.model.ScoreDTO;
import eu.tellatro.shared.model.SolvedPatientScoreDTO;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class ResultsFragment
    extends CoreFragment {

    /**
     * Request code for the bonus question activity; onActivityResult only reacts to this code.
     */
    final int QUESTION_REQ_CODE = 3;

    /**
     * NEXT and OK are the resting states chosen in bind(); BACK is temporary while a collection
     * list replaces page 0.
     */
    public enum ButtonState {
        NEXT,
        BACK,
        OK
    }

    // Views

    @ViewById(R.id.root)
    RelativeLayout root;

    @ViewById(R.id.headerView)
    ResultsHeaderView headerView;

    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;

    @ViewById(R.id.viewPager)
    ViewPager viewPager;

    @ViewById(R.id.scrollView)
    NestedScrollView scrollView;

    @ViewById(R.id.viewPagerContainer)
    RelativeLayout viewPagerContainer;

    @ViewById(R.id.scrollViewContainer)
    RelativeLayout scrollViewContainer;

    @ViewById(R.id.patientHeaderViewContainer)
    FrameLayout patientHeaderViewContainer;

    @ViewById(R.id.buttonContainer)
    FrameLayout buttonContainer;

    @ViewById(R.id.resultFragment_button)
    Button resultFragmentButton;

    @ViewById(R.id.correctDiagnosisIcon)
    ImageView correctDiagnosisIcon;

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    // Beans
    @Bean
    WebServerService service;

    @Bean
    OnBoardingManager onBoardingManager;

    @App
    CoreApplication app;

    @Bean
    NavigationModule navigation;

    // Instance variables
    @InstanceState
    String sessionId;

    @InstanceState
    String userID;

    @InstanceState
    ScoreDTO scoreDTO;

    @InstanceState
    PatientDTO patient;

    @InstanceState
    Diagnoses selectedDiagnoses;

    /**
     * Current button state, read by showCollectionList to decide what a tap does.
     */
    @InstanceState
    ResultsFragment.ButtonState state;

    /**
     * Last non-BACK state, kept so that leaving BACK restores NEXT or OK.
     */
    @InstanceState
    ResultsFragment.ButtonState originalState;

    @InstanceState
    GameStateDTO.GameState gameState;

    /**
     * The visible frame's top edge, such as the status bar height, is subtracted from the
     * available height in enableInnerScroll.
     */
    protected Rect rectangle;
    protected int screenHeight;
    /**
     * Stays 0 until a RecycleViewReadyEvent reports the real row height.
     */
    protected int itemHeight;

    protected ResultsFragmentPagerAdapter pagerAdapter;

    // Child fragments
    protected ResultsExaminationsListFragment performedExaminationFragment;
    protected ResultsExaminationsListFragment missedExaminationsFragment;

    @AfterViews
    void init(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        rectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        pagerAdapter = new ResultsFragmentPagerAdapter(getChildFragmentManager());

        // Content stays hidden behind the progress bar until bind() finishes and swaps the two.
        scrollViewContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // A score already present, whether restored as instance state or set by the caller, skips
        // the network request.
        if(this.scoreDTO != null){
            bind();
        } else {
            fetchSolvedPatientScore();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The views are already bound, so only the screen metrics used for sizing are refreshed.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        rectangle = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
    }

    protected void bind() {
        if (headerView != null) {
            headerView.bind(scoreDTO, selectedDiagnoses, gameState);
            setupViewPager();
            tabLayout.setupWithViewPager(viewPager);
            // The superclass handler keeps the pager page in sync with the tab; the switch only
            // resizes the container for the newly shown list.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);

                    switch (tab.getPosition()) {
                        case 0: {
                            ViewGroup.LayoutParams params;
                            // The threshold is a double: with a 1920 px screen it is about 1097
                            // px, so a tab bottom at 1200 px uses the non-scrolling layout, and
                            // one at 800 px lets the list scroll inside the remaining space.
                            if (tabLayout.getBottom() > screenHeight/1.75) {
                                params = disableInnerScroll(performedExaminationFragment, itemHeight, screenHeight);
                            } else {
                                params = enableInnerScroll(performedExaminationFragment, rectangle, screenHeight);
                            }

                            if(params != null){
                                viewPagerContainer.setLayoutParams(params);
                            }
                        }
                        break;
                        case 1: {
                            ViewGroup.LayoutParams params;

                            if (tabLayout.getBottom() > screenHeight/1.75) {
                                params = disableInnerScroll(missedExaminationsFragment, itemHeight, screenHeight);
                            } else {
                                params = enableInnerScroll(missedExaminationsFragment, rectangle, screenHeight);
                            }

                            if(params != null){
                                viewPagerContainer.setLayoutParams(params);
                            }

                            // After 300 ms, at most one tip is posted, and the alternative-group
                            // tip wins over the first-missed-test tip when both are due.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.ALTERNATIVE_GROUP)) {
                                        EventBus.getDefault().post(new ShowAlternativeGroupToolTip(
                                                onBoardingManager.getTip(OnBoardingManager.Step.ALTERNATIVE_GROUP)));
                                    } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.FIRST_MISSED_TEST)) {
                                        EventBus.getDefault().post(new ShowFirstMissedTestToolTip(
                                                onBoardingManager.getTip(OnBoardingManager.Step.FIRST_MISSED_TEST)));
                                    }
                                }
                            }, 300);

                            AnalyticHelper.logAnalyticEvent(getActivity(), "missedTestsTab_open", null);

                        }
                        break;

                    }


                }


            });
            setupTabLayoutTitles();
            // Selecting tab 1 runs the listener's case 1 branch, so the screen opens on the missed
            // tests.
            tabLayout.getTabAt(1).select();
            // Scrolls the tab strip to its end so the selected last tab is visible.
            tabLayout.setScrollX(tabLayout.getWidth());

            // With a patient the button closes the screen (OK); without one it moves on (NEXT).
            if (patient != null) {
                final PracticeFeedHeaderView patientHeader = PracticeFeedHeaderView_.build(getContext());
                patientHeader.bind(patient, true, false);
                patientHeaderViewContainer.addView(patientHeader);
                patientHeaderViewContainer.setVisibility(View.VISIBLE);

                bindButton(ButtonState.OK);
            } else {
                patientHeaderViewContainer.setVisibility(View.GONE);
                bindButton(ButtonState.NEXT);
            }

            if(scoreDTO.getTooltips() != null){
                onBoardingManager.saveToolTip(scoreDTO.getTooltips());
            }

            progressBar.setVisibility(View.GONE);
            scrollViewContainer.setVisibility(View.VISIBLE);

        }

        if(tabLayout != null) {
            // tabLayout.getBottom() is only meaningful after layout, so sizing waits for the first
            // global layout, and the listener removes itself so this runs once.
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.LayoutParams params;
                    if (tabLayout.getBottom() > screenHeight/1.75) {
                        params = disableInnerScroll(missedExaminationsFragment, itemHeight, screenHeight);
                    } else {
                        params = enableInnerScroll(missedExaminationsFragment, rectangle, screenHeight);
                    }

                    if(params != null){
                        viewPagerContainer.setLayoutParams(params);
                    }

                }
            });
        }
    }

    protected void fetchSolvedPatientScore() {
        // Uses sessionId and userID; on success it stores both score and patient before bind(),
        // and the patient may still be null, which selects the NEXT button.
        service.new CallExecutor<SolvedPatientScoreDTO>(getActivity(), navigation, false, service.call().getSolvedPatientScore(sessionId, userID))
                .enqueue(new WebServerService.RestCallback<SolvedPatientScoreDTO>() {

            @Override
            public void onSuccess(Call<SolvedPatientScoreDTO> call, Response<SolvedPatientScoreDTO> response) {
                ResultsFragment.this.scoreDTO = response.body().getScore();
                ResultsFragment.this.patient = response.body().getPatient();

                bind();
            }
        });
    }

    private void setupViewPager() {
        if(scoreDTO != null) {

            // Both lists get the same score; only the ResultListType decides whether performed or
            // missed tests are shown.
            this.performedExaminationFragment = ResultsExaminationsListFragment_.
                    builder()
                    .score(scoreDTO)
                    .resultListType(ResultListType.PERFORMED)
                    .gameState(gameState)
                    .build();

            this.missedExaminationsFragment = ResultsExaminationsListFragment_.
                    builder()
                    .score(scoreDTO)
                    .resultListType(ResultListType.MISSED)
                    .gameState(gameState)
                    .build();

            pagerAdapter.addFragment(performedExaminationFragment);
            pagerAdapter.addFragment(missedExaminationsFragment);
        }

        // The adapter is set even without a score, leaving the pager empty.
        viewPager.setAdapter(pagerAdapter);

    }

    private void setupTabLayoutTitles() {
        if (scoreDTO != null) {
            tabLayout.getTabAt(0).setText(R.string.ResultFragment_performed_title);
            tabLayout.getTabAt(1).setText(R.string.ResultFragment_missed_title);
        }
    }

    /*
    counting difference to determine overflow state
    if is -> disable inner scrolling
    if isn't -> prevent to fail
     */
    protected void sizeViewPagerContainer() {
        // The local screenHeight and rectangle shadow the fields and are measured fresh on each
        // call.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        
        Rect rectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        ViewGroup.LayoutParams params;
        if (tabLayout.getBottom() > screenHeight/1.75){
            params = disableInnerScroll(missedExaminationsFragment, itemHeight, screenHeight);

            // This assumes both child fragments exist and already have their RecyclerViews;
            // disabling their nested scrolling hands all scrolling to the outer scroll view.
            performedExaminationFragment.getRecyclerView().setFocusable(false);
            performedExaminationFragment.getRecyclerView().setNestedScrollingEnabled(false);
            missedExaminationsFragment.getRecyclerView().setFocusable(false);
            missedExaminationsFragment.getRecyclerView().setNestedScrollingEnabled(false);

            scrollView.requestFocus();
        } else {
            params = enableInnerScroll(missedExaminationsFragment, rectangle, screenHeight);
        }

        if(params != null) {
            viewPagerContainer.setLayoutParams(params);
        }
    }

    protected ViewGroup.LayoutParams disableInnerScroll(ResultsExaminationsListFragment listFragment, int itemHeight, int screenHeight) {

        // A null result means no layout change; every caller checks for null before applying
        // params.
        if (!isAdded()) {
            return null;
        }

        if (listFragment == null || listFragment.getAdapter() == null) {
            return null;
        }

        ViewGroup.LayoutParams params = viewPagerContainer.getLayoutParams();

        // Example: 10 rows of 120 px give 1200 px, which is at least 960 on a 1920 px screen, so
        // the height becomes 11 × 120 = 1320 px with one spare row; 3 rows give 360 px and fall
        // back to half the screen, 960 px.
        if (listFragment.getAdapter().getItemCount() != 0 && listFragment.getAdapter().getItemCount() * itemHeight >= screenHeight / 2) {
            params.height = (listFragment.getAdapter().getItemCount() + 1) * itemHeight;
            // A layout manager that refuses vertical scrolling makes the full-height list scroll
            // with the outer NestedScrollView instead.
            listFragment.setLinearLayoutManager(new LinearLayoutManager(getContext()){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        } else {
            params.height = screenHeight / 2;
            listFragment.setLinearLayoutManager(new LinearLayoutManager(getContext()));
        }

        return params;
    }

    protected ViewGroup.LayoutParams enableInnerScroll(ResultsExaminationsListFragment listFragment, Rect rectangle, int screenHeight) {
        ViewGroup.LayoutParams params;
        params = viewPagerContainer.getLayoutParams();
        // Example: a 1920 px screen with the tab bottom at 800 px and a frame top of 63 px gives
        // 1057 px, leaving the list to scroll inside that space.
        params.height = screenHeight - tabLayout.getBottom() - rectangle.top;

        listFragment.setLinearLayoutManager(new LinearLayoutManager(getContext()));

        return params;
    }

    @Click(R.id.resultFragment_button)
    public void showCollectionList() {
        if (state.equals(ButtonState.OK)){
            EventBus.getDefault().post(new CloseSolvedPatientEvent());
        } else if (state.equals(ButtonState.NEXT)) {
            // Without a bonus question the flow goes straight to feedback.
            if (scoreDTO.getBonusQuestion() != null){
                QuestionScreenActivity_.intent(this).bonusQuestion(scoreDTO.getBonusQuestion()).startForResult(QUESTION_REQ_CODE);
            } else {
                EventBus.getDefault().post(new ShowFeedbackEvent());
            }
        }  else {

            // The BACK branch restores the resting button, returns the adapter to MISSED, rebinds
            // page 0 with the performed tests, restores both titles and reselects the missed tab.
            if(originalState.equals(ButtonState.NEXT)){
                bindButton(ButtonState.NEXT);
            } else {
                bindButton(ButtonState.OK);
            }
            pagerAdapter.setState(ResultListType.MISSED);
            ((ResultsExaminationsListFragment) pagerAdapter.getItem(0)).bindPerformed(ResultListType.PERFORMED, scoreDTO.getPerformedTests(), gameState);
            this.tabLayout.getTabAt(0).setText(R.string.ResultFragment_performed_title);
            this.tabLayout.getTabAt(1).setText(R.string.ResultFragment_missed_title);

            tabLayout.getTabAt(1).select();
            // White shows the indicator again after the collection view made it transparent.
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

        }
    }

    @Subscribe
    public void onShowMissedCollectionEvent(ShowMissedCollectionEvent event){
        // Page 0 is reused for the collection's sub-items, its tab is selected and retitled, and
        // the indicator is hidden, until BACK undoes this.
        pagerAdapter.setState(ResultListType.COLLECTION);

        ((ResultsExaminationsListFragment) pagerAdapter.getItem(0)).bind(ResultListType.COLLECTION, event.getModel().getSubItems(), gameState);
        tabLayout.getTabAt(0).select();

        this.tabLayout.getTabAt(0).setText(R.string.alternative_tests);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        bindButton(ButtonState.BACK);
    }

    private void bindButton(ButtonState state) {
        // BACK never overwrites originalState, so the later restore returns to whichever of NEXT
        // or OK was last shown.
        this.state = state;

        if (state == ButtonState.BACK) {
            resultFragmentButton.setText(R.string.back);
        } else if (state == ButtonState.NEXT) {
            resultFragmentButton.setText(R.string.next);
            originalState = state;
        } else if (state == ButtonState.OK) {
            resultFragmentButton.setText(R.string.ok);
            originalState = state;
        }
    }

    @Subscribe
    public void onRecycleViewReadyEvent(RecycleViewReadyEvent event){

        // With the real row height known, the container is resized for the missed list right away.
        itemHeight = event.getHeight();

        sizeViewPagerContainer();

    }

    protected Date startDate;
    protected Date endDate;

    @Override
    public void onStart() {
        super.onStart();
        startDate = new Date();
    }

    @Override
    public void onStop() {
        endDate = new Date();
        // Example: 65,400 ms converts to 65 seconds, because toSeconds truncates the fraction.
        long timeDiff = endDate.getTime() - startDate.getTime();
        int screenTime = (int)TimeUnit.MILLISECONDS.toSeconds(timeDiff);
        Bundle bundle = new Bundle();
        bundle.putInt("score_screen_screen_time", screenTime);
        AnalyticHelper.logAnalyticEvent(getActivity(), "score_screen_screen_time", bundle);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case QUESTION_REQ_CODE: {
                // Only a result code of 1 from the question screen opens feedback; any other code
                // does nothing here.
                if(resultCode == 1){
                    ((PracticeActivity) getActivity()).onShowFeedback(null);
                }
            }
        }

    }

}
