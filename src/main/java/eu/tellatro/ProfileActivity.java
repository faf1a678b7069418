/*
 * ProfileActivity shows a profile screen with three tabbed pages (achievements, patients,
 * leaderboard) in a view pager. init sets orientation and the action bar, then asks for the
 * main-screen status and the solved-patient list. Each is fetched through the web service unless
 * already cached, and bind runs only after both promises resolve. bind adds the fragments, titles
 * the tabs, selects the tab named by the extra and schedules the first onboarding tooltip still
 * due. Tooltips are posted with a short delay, cancelled in onPause and rescheduled in onResume
 * once bind has set afterInit.
 */
package eu.tellatro;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.tabs.TabLayout;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.model.SolvedPatientDTO;
import eu.tellatro.main.view.CustomViewPager;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.profile.adapter.ProfilePagerAdapter;
import eu.tellatro.profile.fragment.AchievementsFragment_;
import eu.tellatro.profile.fragment.LeaderboardFragment_;
import eu.tellatro.profile.fragment.PatientsFragment_;
import eu.tellatro.profile.model.LeaderBoardDTO;
import eu.tellatro.profile.model.LeaderBoardWrapper;
import eu.tellatro.profile.model.SolvedPatientWrapper;
import eu.tellatro.shared.controller.TooltipListener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileActivity extends CoreActivity implements TooltipListener {

    /**
     * Delay in milliseconds before a scheduled tooltip is shown.
     */
    private static final int TOOLTIP_DELAY = 250;

    private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * The ordinal order must match the page order in setupViewPager and the tab indexes used for
     * titles and tooltips, because bind selects the page by tabPosition.ordinal().
     */
    public enum TabPosition {
        ACHIEVEMENTS, PATIENTS, LEADERBOARD
    }

    @App
    CoreApplication app;

    @Bean
    NavigationModule navigation;

    @ViewById
    CustomViewPager viewPager;

    @ViewById
    TabLayout tabLayout;

    @Bean
    WebServerService webServerService;

    @Bean
    OnBoardingManager onBoardingManager;

    @Extra
    TabPosition tabPosition;

    @Extra
    String highlightPatient;

    @Extra
    boolean openPatientWithDeepLink;

    private ProfilePagerAdapter pagerAdapter;

    /**
     * Cached list: once set, getSolvedPatients resolves immediately without a network call.
     */
    List<SolvedPatientDTO> solvedPatients;

    MainScreenDTO status;

    List<LeaderBoardDTO> leaderBoards;

    protected Handler tooltipHandler;

    /**
     * Set only at the end of bind, so onResume does not schedule tooltips before the tabs exist.
     */
    protected boolean afterInit;

    /**
     * Only the most recently scheduled runnable is kept, and cancelToolTips removes just that one.
     */
    protected Runnable tooltipRunnable;

    @AfterViews
    void init() {

        // A boolean resource chooses between portrait lock and full sensor rotation.
        boolean enabled = getResources().getBoolean(R.bool.portrait_only);
        if (enabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());

        final ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar; a null one throws here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.ProfileActivity_title));
        actionBar.setElevation(0);

        tooltipHandler = new Handler();

        // Bind the pages only once both the status and the solved patients are available
        DeferredManager dm = new DefaultDeferredManager();
        // done fires once both promises resolve; if either rejects, the failure is only logged and
        // the pager stays unbound.
        dm.when(getStatus(), getSolvedPatients())
                .done(new DoneCallback<MultipleResults>() {
                    @Override
                    public void onDone(MultipleResults result) {
                        bind();
                    }
                })
                .fail(new FailCallback<OneReject>() {
                    @Override
                    public void onFail(OneReject t) {
                        Log.d(TAG, "onFail: Something went wrong");
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (afterInit) {
            showTooltipsIfItNecessary();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelToolTips();
    }

    @Background
    protected void fetchPatients(final Deferred dm) {
        webServerService.new CallExecutor<>(
                this,
                navigation,
                false,
                webServerService.call().getSolvedPatients())
                .enqueue(new WebServerService.RestCallback<List<SolvedPatientDTO>>() {

            @Override
            public void onSuccess(Call<List<SolvedPatientDTO>> call, Response<List<SolvedPatientDTO>> response) {
                // Caches the list before resolving so that a later getSolvedPatients call reuses
                // it.
                ProfileActivity.this.solvedPatients = response.body();
                dm.resolve(ProfileActivity.this.solvedPatients);
            }
        });
    }

    @Background
    protected void fetchStatus(final Deferred dm) {
        webServerService.new CallExecutor<>(
                this,
                navigation,
                false,
                webServerService.call().getMainScreen())
                .enqueue(new WebServerService.RestCallback<MainScreenDTO>() {
            @Override
            public void onSuccess(Call<MainScreenDTO> call, final Response<MainScreenDTO> response) {
                status = response.body();
                // Tooltips are saved to the onboarding manager only when the list is non-empty,
                // before the promise resolves, so they are stored before bind checks which tip to
                // show.
                if (status.getTooltips() != null && status.getTooltips().size() != 0) {
                    onBoardingManager.saveToolTip(status.getTooltips());
                }
                dm.resolve(status);
            }
        });
    }

    /**
     * If the status is cached, the promise comes back already resolved; otherwise it resolves
     * later from fetchStatus. getSolvedPatients uses the same pattern.
     */
    private Promise<MainScreenDTO, Exception, Object> getStatus() {
        Deferred dm = new DeferredObject();
        if (status != null) {
            dm.resolve(status);
        } else {
            fetchStatus(dm);
        }
        return dm.promise();
    }

    private Promise<List<SolvedPatientDTO>, Exception, Object> getSolvedPatients() {
        Deferred dm = new DeferredObject();
        if (solvedPatients != null) {
            dm.resolve(solvedPatients);
        } else {
            fetchPatients(dm);
        }
        return dm.promise();
    }

    protected void bind() {
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayoutTitles();
        // With no tabPosition extra, the pager stays on its first page.
        if (tabPosition != null) viewPager.setCurrentItem(tabPosition.ordinal());
        // Called before afterInit is set; afterwards onResume takes over scheduling.
        showTooltipsIfItNecessary();
        afterInit = true;
    }

    private void setupViewPager() {
        // The order of addFragment calls defines page indexes 0, 1 and 2, which the tab titles,
        // tooltip anchors and TabPosition all rely on.
        pagerAdapter.addFragment(AchievementsFragment_.builder().status(status).build());
        pagerAdapter.addFragment(PatientsFragment_.builder()
                .solvedPatients(new SolvedPatientWrapper(solvedPatients))
                .highlightPatient(highlightPatient)
                .openPatientWithDeepLink(openPatientWithDeepLink)
                .build());
        pagerAdapter.addFragment(LeaderboardFragment_.builder().leaderBoard(new LeaderBoardWrapper(leaderBoards))
                .build());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive whichever one is selected.
        viewPager.setOffscreenPageLimit(2);
    }

    private void setupTabLayoutTitles() {
        // Tabs exist only after setupWithViewPager, which is why bind calls this after it; the
        // indexes follow the page order.
        tabLayout.getTabAt(0).setText(R.string.title_achievements);
        tabLayout.getTabAt(1).setText(R.string.title_patients);
        tabLayout.getTabAt(2).setText(R.string.title_leaderboard);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button behaves like back, and the event is still passed to the parent
            // afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showTooltipsIfItNecessary() {
        // Only the first due step is scheduled, checked in the order achievements, patients,
        // leaderboard. The next one is scheduled on a later call, such as the next onResume.
        if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.ACHIEVEMENTS)) {
            tooltipRunnable = new Runnable() {
                @Override
                public void run() {
                    showAchievementsToolTip();
                }
            };
            tooltipHandler.postDelayed(tooltipRunnable, TOOLTIP_DELAY);
        } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.PATIENTS)) {
            tooltipRunnable = new Runnable() {
                @Override
                public void run() {
                    showPatientsToolTip();
                }
            };
            tooltipHandler.postDelayed(tooltipRunnable, TOOLTIP_DELAY);
        } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.LEADERBOARD)) {
            tooltipRunnable = new Runnable() {
                @Override
                public void run() {
                    showLeaderboardToolTip();
                }
            };
            tooltipHandler.postDelayed(tooltipRunnable, TOOLTIP_DELAY);
        }
    }

    @Override
    public void cancelToolTips() {
        // Dismisses any tooltip on screen and drops the pending one. The null checks cover a pause
        // that happens before init or before any tooltip was scheduled.
        onBoardingManager.dismissRemainingTooltipFromScreen();
        if (tooltipHandler != null && tooltipRunnable != null) {
            tooltipHandler.removeCallbacks(tooltipRunnable);
        }
    }

    @UiThread
    protected void showAchievementsToolTip() {
        // The delayed run may arrive after the screen has gone, so nothing is shown when
        // isActive() is false.
        if (isActive()) {
            // The tab layout's first child is taken as the container of the tab views, and its
            // child at index 0 anchors the first tab's tooltip; patients and leaderboard use
            // indexes 1 and 2.
            View anchor = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
            onBoardingManager.createToolTip(
                    OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW,
                    OnBoardingManager.Step.ACHIEVEMENTS,
                    this, anchor, 0, 0);
        }
    }

    @UiThread
    protected void showPatientsToolTip() {
        if (isActive()) {
            View anchor = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
            onBoardingManager.createToolTip(
                    OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW,
                    OnBoardingManager.Step.PATIENTS,
                    this, anchor, 0, 0);
        }
    }

    @UiThread
    protected void showLeaderboardToolTip() {
        if (isActive()) {
            View anchor = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);
            onBoardingManager.createToolTip(
                    OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW,
                    OnBoardingManager.Step.LEADERBOARD,
                    this, anchor, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Restores the action bar and tab strip before leaving, in case other code hid them.
        getSupportActionBar().show();
        getTabLayout().setVisibility(View.VISIBLE);
        super.onBackPressed();
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
