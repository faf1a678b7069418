/*
 * Builds the profile tab from a header card and three AchievementView rows for achievements,
 * patients and the leaderboard, stacked in one container. init creates the four views once and
 * registers with the host provider that onAttach supplied. Each bind clears the container, rebinds
 * the same views to the new status and adds them back in fixed order. The edit-profile tip is
 * scheduled on a Handler with a 500 ms delay.
 */
package eu.tellatro.main.fragment;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.MainActivity;
import eu.tellatro.ProfileActivity;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.main.controller.StatusDataListener;
import eu.tellatro.main.controller.StatusDataProvider;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.view.PracticeHeaderCardView;
import eu.tellatro.main.view.PracticeHeaderCardView_;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.profile.enums.AchievementItemType;
import eu.tellatro.profile.view.AchievementView;
import eu.tellatro.profile.view.AchievementView_;
import eu.tellatro.shared.controller.TooltipListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_profile_tab )
public class ProfileFragment extends CoreFragment implements StatusDataListener, TooltipListener {

    @ViewById(R.id.profileTabContainer)
    protected LinearLayout profileTabContainer;

    /**
     * Created once in init and reused by every bind, as are the three AchievementView fields.
     */
    protected PracticeHeaderCardView headerView;

    protected AchievementView achievements;

    protected AchievementView patients;

    protected AchievementView leaderBoard;

    protected StatusDataProvider provider;

    protected MainScreenDTO status;

    private static final String TAG = ProfileFragment.class.getSimpleName();

    @Bean
    protected OnBoardingManager onBoardingManager;

    /**
     * Milliseconds passed to postDelayed before the tip appears.
     */
    private final int TOOLTIP_DELAY = 500;
    protected Handler tooltipHandler;
    protected Runnable tooltipRunnable;

    @AfterViews
    protected void init() {
        provider.addStatusDataListener(this);
        provider.addTooltipListener(this);
        headerView = PracticeHeaderCardView_.build(getContext());
        achievements = AchievementView_.build(getContext());
        patients = AchievementView_.build(getContext());
        leaderBoard = AchievementView_.build(getContext());

        tooltipHandler = new Handler();
    }

    @Override
    public void bind(MainScreenDTO m) {
        // Kept for reference; the views receive the same object directly.
        this.status = m;
        setTitle(m);
        // The container must be cleared, because addView throws IllegalStateException for a child
        // that already has a parent, and these views are reused.
        if (profileTabContainer != null) {
            profileTabContainer.removeAllViews();
        }
        if (profileTabContainer != null) {
            profileTabContainer.removeAllViews();
        }
        // The header is bound in its PROFILE version.
        headerView.bind(PracticeHeaderCardView.Version.PROFILE, m);
        // profileTabContainer is used from here on without a null check.
        profileTabContainer.addView(headerView);
        // Each row gets a title, a description, an icon, the ProfileActivity tab it stands for,
        // the PARENT item type and the status.
        achievements.bind(
                getString(R.string.ProfileTab_achievementsItem_title),
                getString(R.string.ProfileTab_achievementsItem_description),
                getContext().getResources().getDrawable(R.drawable.first_saved_life_copy_4),
                ProfileActivity.TabPosition.ACHIEVEMENTS,
                AchievementItemType.PARENT,
                m);
        profileTabContainer.addView(achievements);
        patients.bind(
                getString(R.string.ProfileTab_patientsItem_title),
                getString(R.string.ProfileTab_patientsItem_description),
                getContext().getResources().getDrawable(R.drawable.first_saved_life_copy_2),
                ProfileActivity.TabPosition.PATIENTS,
                AchievementItemType.PARENT,
                m);
        profileTabContainer.addView(patients);
        leaderBoard.bind(
                getString(R.string.ProfileTab_leaderboardItem_title),
                getString(R.string.ProfileTab_leaderboardItem_description),
                getContext().getResources().getDrawable(R.drawable.first_saved_life_copy),
                ProfileActivity.TabPosition.LEADERBOARD,
                AchievementItemType.PARENT,
                m);
        profileTabContainer.addView(leaderBoard);
    }

    public void setTitle(MainScreenDTO m) {
        // Title order: the profile screen's title, then the main screen's, then a fixed text;
        // getProfileScreen() must not be null.
        if (m.getProfileScreen().getScreenTitle() != null) {
            ((CoreActivity)getActivity()).getSupportActionBar().setTitle(m.getProfileScreen().getScreenTitle());
        } else if (m.getScreenTitle() != null){
            ((CoreActivity)getActivity()).getSupportActionBar().setTitle(m.getScreenTitle());
        } else {
            ((CoreActivity)getActivity()).getSupportActionBar().setTitle("Profile");
        }

    }

    @Override
    public void showTooltipsIfItNecessary() {
        // EDIT_PROFILE is the only tip this tab schedules.
        if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.EDIT_PROFILE) ) {
            tooltipRunnable = new Runnable() {
                @Override
                public void run() {
                    showEditProfileButtonToolTip();
                }
            };
            tooltipHandler.postDelayed(tooltipRunnable, TOOLTIP_DELAY);
        }
    }

    @Override
    public void cancelToolTips() {
        // The null checks cover a cancel that comes before init or before any tip was scheduled.
        if (null != tooltipHandler && null != tooltipRunnable) tooltipHandler.removeCallbacks(tooltipRunnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        provider = (MainActivity) context;
    }

    protected void showEditProfileButtonToolTip() {
        CoreActivity coreActivity = (CoreActivity) getActivity();
        // The tip is skipped when the activity is not active; it is created with a null anchor
        // view.
        if (coreActivity.isActive()) {
            onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.EDIT_PROFILE, getContext(), null, 0, 0);
        }
    }

}
