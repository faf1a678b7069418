/*
 * Hosts the app's main screen: four tab fragments in a view pager that is kept in step with a
 * bottom navigation bar, plus a floating button shown only on the practice tab. Each resume
 * fetches the main-screen data from the server. A successful fetch stores it in status and binds
 * it to every fragment registered as a StatusDataListener. The bind then applies any pending deep
 * link or saved tab and schedules the next fetch five minutes later. Fragments register themselves
 * through the StatusDataProvider methods, and EventBus subscriptions open the subscription popup
 * and the subscription screen.
 */
package eu.tellatro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tellatro.patientapp.AuthenticationActivity_;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.adapter.MainPagerAdapter;
import eu.tellatro.main.controller.StatusDataListener;
import eu.tellatro.main.controller.StatusDataProvider;
import eu.tellatro.main.event.GetRandomPatientEvent;
import eu.tellatro.main.event.PopUpSubscriptionEvent;
import eu.tellatro.main.event.StartSubscriptionActivityEvent;
import eu.tellatro.main.fragment.ChallengesFragment;
import eu.tellatro.main.fragment.ChallengesFragment_;
import eu.tellatro.main.fragment.PracticeFragment;
import eu.tellatro.main.fragment.PracticeFragment_;
import eu.tellatro.main.fragment.ProfileFragment;
import eu.tellatro.main.fragment.ProfileFragment_;
import eu.tellatro.main.fragment.ReportsFragment;
import eu.tellatro.main.fragment.ReportsFragment_;
import eu.tellatro.main.model.EventsToLogDTO;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.view.CustomViewPager;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.main.view.PopUpSubscription;
import eu.tellatro.main.view.PopUpSubscription_;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.controller.TooltipListener;
import eu.tellatro.shared.model.StringResponseDTO;
import eu.tellatro.shared.model.TooltipsDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

@EActivity(R.layout.activity_main)
public class MainActivity extends CoreActivity implements StatusDataProvider {

	protected boolean onLogOut;

	@Bean(OnBoardingManager.class)
	OnBoardingManager onBoardingManager;

	/**
	 * Targets a one-shot deep link can request; bindUi acts on it once and then sets deepLink back
	 * to null.
	 */
	public enum MainScreenDeepLink {CHALLENGE, PROFILE, LOGIN, SUBSCRIPTION, SETTINGS, INVITEFRIENDS, REPORTS}

	@Extra
	public MainScreenDeepLink deepLink;

	@Extra
	protected String highlightChallenge, highlightSpecialization;

	@Extra
	protected boolean continueWithSavedTabPosition;

	/**
	 * Latest body returned by getMainScreen; null until the first successful fetch, which
	 * fetchMainScreen uses to tell the first load apart from later refreshes.
	 */
	MainScreenDTO status;

	@App
	CoreApplication app;

	@Bean
	WebServerService webServerService;

	@Bean
	RoleManager roleManager;

	@Bean
	NavigationModule navigation;

	@ViewById
	protected CustomViewPager viewPager;

	@ViewById
	protected BottomNavigationView bottomNavigation;

	@ViewById
	protected RelativeLayout root;

	@ViewById
	protected ProgressBar progressBar;

	@ViewById
	protected FloatingActionButton randomPatientFab;

	private static final String TAG = MainActivity.class.getSimpleName();

	protected MainPagerAdapter pagerAdapter;
	/**
	 * Maps a pager position (0 to 3) to the bottom-navigation menu id of that tab. Positions must
	 * match the order in which afterViews adds the fragments.
	 */
	protected TreeMap<Integer, Integer> viewPagerBottomNavigationMapper;
	/**
	 * 5 * 60 * 1000 = 300000 milliseconds, so refreshes run five minutes apart.
	 */
	private static final int REFRESH_TIME = 5 * 60 * 1000;

	protected FirebaseAuth auth;

	protected ViewPager.OnPageChangeListener onPageChangeListener;

	protected PracticeFragment practiceFragment;

	/**
	 * The handler and runnable are created in afterViews; removeHandler checks both for null
	 * because onPause may run before they exist.
	 */
	protected Handler reFetchHandler;
	protected Runnable reFetchRunnable;

	/**
	 * List to store fragments that need to be updated when the main screen data is fetched
	 */
	protected List<StatusDataListener> statusDataListeners;

	/**
	 * List to store fragments that can show tooltips to user
	 */
	protected List<TooltipListener> toolTipListeners;

	private static final int PRACTICE_TAB_POSITION = 0;

	private static final int CHALLENGE_TAB_POSITION = 1;

	private static final int PROFILE_TAB_POSITION = 2;

	/* action bar */
	protected Toolbar mActionBar;

	protected AlertDialog subscriptionDialog;
	protected AlertDialog logOutAlertDialog;

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the continue-with-saved-tab flag from the
		// newest intent instead of the one that first launched the activity.
		setIntent(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled in onCreate, before the views are injected, so the page listener and bindUi can
		// always look up menu ids.
		viewPagerBottomNavigationMapper = new TreeMap<>();
		viewPagerBottomNavigationMapper.put(PRACTICE_TAB_POSITION, R.id.practice);
		viewPagerBottomNavigationMapper.put(CHALLENGE_TAB_POSITION, R.id.challenges);
		viewPagerBottomNavigationMapper.put(PROFILE_TAB_POSITION, R.id.profile);
		viewPagerBottomNavigationMapper.put(3, R.id.reports);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

		statusDataListeners = new ArrayList<>();
		toolTipListeners = new ArrayList<>();

		// Keeps the rest of the screen in line with the selected page. Tooltips are reset on every
		// tab except reports. toolTipListeners.get(position) relies on listeners having registered
		// in tab order, so index equals page position.
		onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (viewPagerBottomNavigationMapper.get(position) != R.id.reports) {
					for (TooltipListener toolTipListener : toolTipListeners) {
						toolTipListener.cancelToolTips();
					}
					onBoardingManager.dismissRemainingTooltipFromScreen();
					if (toolTipListeners != null) toolTipListeners.get(position).showTooltipsIfItNecessary();
				}
				// Marking the menu item fires the navigation listener, which asks the pager for
				// the page that is already current.
				bottomNavigation.setSelectedItemId(viewPagerBottomNavigationMapper.get(position));
				// Unboxes the mapped Integer before comparing, so only the practice tab (position
				// 0) shows the random-patient button.
				if (viewPagerBottomNavigationMapper.get(position) != R.id.practice) {
					randomPatientFab.hide();
				} else {
					randomPatientFab.show();
				}
				bottomNavigation.setVisibility(View.VISIBLE);
				setTitleByFragment(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		// The instance id request only logs whether it succeeded; the token itself is not read
		// here.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(@NonNull Task<InstanceIdResult> task) {
				if (!task.isSuccessful()) {
					Log.w(TAG, "FCM registration token: getInstanceId failed", task.getException());
					return;
				}

				Log.d(TAG, "FCM registration token received");
			}
		});
	}

	@AfterViews
	public void afterViews() {
		getSupportActionBar().setElevation(0);
		auth = FirebaseAuth.getInstance();

		// Depth-first search from the window's decor view; mActionBar stays null if no Toolbar is
		// found.
		mActionBar = (Toolbar) findToolbar(getWindow().getDecorView());

		// The handler is bound to the thread running afterViews, so reFetchRunnable and the fetch
		// it starts are posted back to that thread.
		reFetchHandler = new Handler();
		reFetchRunnable = new Runnable() {
			public void run() {
				fetchMainScreen();
			}
		};

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

		bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
					case R.id.practice:
						viewPager.setCurrentItem(PRACTICE_TAB_POSITION);
						break;
					case R.id.profile:
						viewPager.setCurrentItem(PROFILE_TAB_POSITION);
						break;
					case R.id.reports:
						viewPager.setCurrentItem(3);
						break;
					case R.id.challenges:
						viewPager.setCurrentItem(CHALLENGE_TAB_POSITION);
						break;
				}
				// Returning true for every item keeps the tapped item shown as selected. Ids
				// outside the switch leave the page unchanged.
				return true;
			}
		});

		// Kept in a field so getPracticeFragment can return it. Highlight extras from the
		// launching intent are passed to the practice and challenges fragments.
		practiceFragment = PracticeFragment_.builder()
				.highlightSpecialization(highlightSpecialization)
				.build();
		pagerAdapter
				.addFragment(practiceFragment);
		pagerAdapter
				.addFragment(ChallengesFragment_.builder()
						.highlightChallenge(highlightChallenge)
						.build());
		pagerAdapter
				.addFragment(ProfileFragment_.builder()
						.build());
		pagerAdapter
				.addFragment(ReportsFragment_.builder()
						.build());

		// With four pages, an offscreen limit of 3 keeps every fragment alive from any tab. That
		// way all of them stay registered and receive each bind.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(onPageChangeListener);

		// Content stays hidden behind the progress bar until the first bindUi makes root visible.
		root.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The saved tab is reselected by the first bind after each resume, not by the timed refreshes.
		continueWithSavedTabPosition = getIntent().getBooleanExtra(MainActivity_.CONTINUE_WITH_SAVED_TAB_POSITION_EXTRA, false);
		// Each resume starts a fetch. Its success path calls bindUi, which restarts the
		// five-minute cycle that onPause stopped.
		fetchMainScreen();
	}

	@Override
	public void onPause() {
		// Stops the pending refresh so no fetch runs while the screen is in the background.
		removeHandler();
		onBoardingManager.dismissRemainingTooltipFromScreen();
		// The current page is saved for a later resume that asks for it, except while onLogOut is
		// true.
		if (!onLogOut) app.getSettings().setMainScreenSelectedTab(viewPager.getCurrentItem());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dropping the listeners here means fragments from this instance no longer receive binds.
		statusDataListeners.clear();
		toolTipListeners.clear();
		if (viewPager != null && onPageChangeListener != null) viewPager.removeOnPageChangeListener(onPageChangeListener);
		super.onDestroy();
	}

	private void setTimer() {
		reFetchHandler.postDelayed(reFetchRunnable, REFRESH_TIME);
	}

	private void removeHandler() {
		if (reFetchHandler != null && reFetchRunnable != null)
			reFetchHandler.removeCallbacks(reFetchRunnable);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		if (menu instanceof MenuBuilder) {
			MenuBuilder m = (MenuBuilder) menu;
			m.setOptionalIconsVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.settings) {
			openSettings();
		}
		return true;
	}

	@UiThread
	protected void bindUi() {
		// Removing before posting leaves at most one pending refresh. Each bind schedules the next
		// one. onCustomError also schedules a retry after a failed fetch.
		removeHandler();
		setTimer();
		for (StatusDataListener statusDataListener : statusDataListeners) {
			statusDataListener.bind(status);
		}
		if (deepLink != null){
			Log.d(TAG, "bindUi: deeplink not null");
			switch (deepLink) {
				case PROFILE:
					bottomNavigation.setSelectedItemId(R.id.profile);
					break;
				case CHALLENGE:
					bottomNavigation.setSelectedItemId(R.id.challenges);
					break;
				case LOGIN:
					// The authentication screen opens only for an anonymous user. This assumes
					// getCurrentUser returns a signed-in user.
					if (auth.getCurrentUser().isAnonymous()) {
						AuthenticationActivity_.intent(this).start();
					}
					break;
				case SUBSCRIPTION:
					SubscriptionActivity_.intent(this).start();
					break;
				case SETTINGS:
					openSettings();
					break;
				case INVITEFRIENDS:
					InviteFriendsActivity_.intent(this).type(InviteFriendsActivity.Type.FROM_MENU).start();
					break;
				case REPORTS:
					bottomNavigation.setSelectedItemId(R.id.reports);
					break;
            }
            deepLink = null;
		} else {
			Log.d(TAG, "bindUi: deeplink is null");
		}
		// This flag is cleared after use, so only the first bind after a resume reselects the stored tab.
		// The stored value must be 0..3, or get returns null and unboxing throws.
		if (continueWithSavedTabPosition) {
			continueWithSavedTabPosition = false;
			bottomNavigation.setSelectedItemId(viewPagerBottomNavigationMapper.get(app.getSettings().getSelectedTab()));
		}
		root.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// Titles are refreshed on every bind, so a timed refresh updates the header of whichever
		// tab is showing.
		setTitleByFragment(viewPager.getCurrentItem());
	}

	/**
	 * Casts the adapter item according to position, so positions must follow the adding order in
	 * afterViews. If a fragment's setTitle throws, the activity finishes and restarts with the
	 * same intent.
	 */
	protected void setTitleByFragment(int position) {
		if (position == PRACTICE_TAB_POSITION) {
			PracticeFragment item = (PracticeFragment) pagerAdapter.getItem(position);
			try {
				item.setTitle(item.currentMainScreen);
			} catch (Exception e) {
				finish();
				startActivity(getIntent());
			}
		} else if (position == CHALLENGE_TAB_POSITION) {
			ChallengesFragment item = (ChallengesFragment) pagerAdapter.getItem(position);
			try {
				item.setTitle(status);
			} catch (Exception e) {
				finish();
				startActivity(getIntent());
			}
        } else if (position == PROFILE_TAB_POSITION) {
			ProfileFragment item = (ProfileFragment) pagerAdapter.getItem(position);
			try {
				item.setTitle(status);
			} catch (Exception e) {
				finish();
				startActivity(getIntent());
			}
        } else if (position == 3) {
			ReportsFragment item = (ReportsFragment) pagerAdapter.getItem(position);
			try {
				item.setTitle(status);
			} catch (Exception e) {
				finish();
				startActivity(getIntent());
			}
        }
	}

	private void startConsentScreen() {
		ConsentActivity_.intent(this)
				.type(ConsentActivity.Type.FROM_MENU)
				.id("mock")
				.start();
	}

	// --------- Code for data and communication from server handling. ---------//

	void fetchMainScreen() {
		// The fetch result will trigger rebinding, so any onboarding tooltip still on screen is
		// removed first.
		onBoardingManager.dismissRemainingTooltipFromScreen();
		// The global error message is suppressed once a screen has loaded, so only the first fetch
		// shows it. Both callbacks turn it back on, so every outcome has to reach one of them.
		if (status != null) {
			webServerService.disableCentralErrorMessage();
		}
		// getMainScreen is queued asynchronously; the result arrives in one of the two callbacks
		// below.
		webServerService.new CallExecutor<MainScreenDTO>(this, navigation, false, webServerService.call().getMainScreen())
				.enqueue(new WebServerService.RestCallback<MainScreenDTO>() {
							 @Override
							 public void onSuccess(Call<MainScreenDTO> call, Response<MainScreenDTO> response) {
								 webServerService.enableCentralErrorMessage();
								 // The code assumes a non-null body on success, because
								 // getTooltips is called on it right away.
								 status = response.body();
								 if (status.getTooltips() != null && status.getTooltips().size() != 0) {
									 // Tooltips are passed to the onboarding manager before
									 // binding.
									 saveToolTip(status.getTooltips());
								 }
								 bindUi();
								 // Log any analytical events in the current status
								 ArrayList<EventsToLogDTO> eventsToLogDTOS = status.getEventsToLog();
								 if (eventsToLogDTOS != null) {
									 // Each event is sent to analytics with its string parameters
									 // as a Bundle. It is then acknowledged to the server by id
									 // through a separate request.
									 for (EventsToLogDTO e : eventsToLogDTOS) {
										 Bundle bundle = new Bundle();
										 for (Map.Entry<String, String> entry : e.getParameters().entrySet()) {
											 bundle.putString(entry.getKey(), entry.getValue());
										 }
										 AnalyticHelper.logAnalyticEvent(MainActivity.this, e.getEventName(), bundle);
										 acknowledgeEventLogging(e.getId());
									 }
									 // Replacing the list with an empty one keeps these events
									 // from being logged again from this status object.
									 status.setEventsToLog(new ArrayList<EventsToLogDTO>());
								 }

							 }

							 @Override
							 public void onCustomError(Call<MainScreenDTO> call, Throwable t) {
								 webServerService.enableCentralErrorMessage();
								 super.onCustomError(call, t);
								 // On failure the pending refresh is replaced by a new one five
								 // minutes out, so fetching keeps retrying until a success.
								 removeHandler();
								 setTimer();
							 }
						 }
				);
	}

	/**
	 * Sends one acknowledgement per logged event. Outcomes are only written to the verbose log and
	 * nothing is retried.
	 */
	protected void acknowledgeEventLogging(String id) {
		webServerService.new CallExecutor<StringResponseDTO>(this, navigation, false, webServerService.call().acknowledgeEventLogging(id))
				.enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
							 @Override
							 public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
								 Log.v(TAG, "POST acknowledgeEventLogging was successful.");
							 }

							 @Override
							 public void onCustomError(Call<StringResponseDTO> call, Throwable t) {
								 super.onCustomError(call, t);
								 Log.v(TAG, "POST acknowledgeEventLogging was unsuccessful.");
							 }
						 }
				);
	}

	/**
	 * @param event Pop up dialog for free personas to subscribe to the proPlan
	 *
	 */

	@UiThread
	@Subscribe
	public void onPopUpSubscriptionEvent(PopUpSubscriptionEvent event) {
		PopUpSubscription popUp = PopUpSubscription_.build(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(popUp);
		// The dialog is kept in a field so onStartSubscriptionActivityEvent can close it once the
		// upgrade screen is opened.
		subscriptionDialog = builder.create();
		subscriptionDialog.show();
	}

	/**
	 * @param event Start proPlan upgrade activity
	 *
	 */

	@UiThread
	@Subscribe
	public void onStartSubscriptionActivityEvent(StartSubscriptionActivityEvent event) {
		SubscriptionActivity_.intent(this).start();
		// This expects the popup to have been shown first; otherwise subscriptionDialog is still
		// null.
		subscriptionDialog.cancel();
	}

	/**
	 * Selects a tab of the {@link #viewPager}.
	 *
	 * @param position of the tab to be selected. Its value should be in range
	 *                 0...3.
	 */
	public void selectTab(int position) {
		// Selection goes through the bottom navigation, whose item listener then moves the pager,
		// so both widgets stay in step.
		bottomNavigation.setSelectedItemId(viewPagerBottomNavigationMapper.get(position));
	}

	public void openSettings() {
		SettingsActivity_.intent(this).id("settings").start();
	}

	/**
	 * Searches for a Toolbar in child views of view given as argument.
	 *
	 * @param view {@link View} to search for Toolbar.
	 * @return {@link ViewGroup} with Toolbar as action bar or null if not found. If more than one found, just the first one is returned.
	 */
	public ViewGroup findToolbar(View view) {
		// Any exception during the walk is printed and the search ends with null.
		try {
			if (view instanceof ViewGroup) {
				ViewGroup rootLayout = (ViewGroup) view;
				if (rootLayout instanceof Toolbar) {
					return rootLayout;
				} else {
					for (int index = 0; index < rootLayout.getChildCount(); index++) {
						// Recursion returns the first Toolbar in child order, searching each
						// child's whole subtree before the next child.
						View result = findToolbar(rootLayout.getChildAt(index));
						if (result != null) {
							return (ViewGroup) result;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public PracticeFragment getPracticeFragment() {
		return practiceFragment;
	}

	/**
	 * Stores all received tips, then shows at most one onboarding tooltip. Priority goes to the
	 * ellipsis menu, then challenges, then profile, placed below the bottom navigation with no
	 * offset.
	 */
	public void saveToolTip(ArrayList<TooltipsDTO> tips) {
		onBoardingManager.saveToolTip(tips);
		if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.ELLIPSIS_MENU)) {
			onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.ELLIPSIS_MENU, this, bottomNavigation, 0f, 0f);
		} else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.CHALLENGES)) {
			onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.CHALLENGES, this, bottomNavigation, 0f, 0f);
		} else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.PROFILE)) {
			onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.PROFILE, this, bottomNavigation, 0f, 0f);
		}
	}

	@Override
	public void addStatusDataListener(StatusDataListener listener) {
		// Fragments register here. Every later bindUi passes status to each registered listener in
		// the order they were added.
		statusDataListeners.add(listener);
	}

	@Override
	public void addTooltipListener(TooltipListener listener) {
		// Registration order sets the index onPageSelected uses to choose which listener shows its
		// tooltips.
		toolTipListeners.add(listener);
	}

	public void getRandomPatientClicked() {
		// Only posts a GetRandomPatientEvent on the default EventBus; the activity itself does
		// nothing else with the click.
		EventBus.getDefault().post(new GetRandomPatientEvent());
	}

}
