/*
 * Shows the practice tab as a three-column grid of specialization cards, fed by the host activity
 * through the StatusDataListener callback bind. bind keeps the received MainScreenDTO and reopens
 * the practice screen whose id is saved in the app settings, and getRequiredPracticeScreen
 * resolves that id against the extra practice screens before switchPracticeScreen rebuilds the
 * adapter and layout manager. Card taps arrive through a touch listener that exists only between
 * onResume and onPause: locked cards show a toast, cards with a switch id change the screen, and
 * the rest launch PracticeActivity. onAttach must run before init, because init registers with the
 * provider taken from the host context, and the tooltip Handler is created in init.
 */
package eu.tellatro.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.MainActivity;
import eu.tellatro.PracticeActivity;
import eu.tellatro.PracticeActivity_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.main.adapter.PracticeSpecialisationCardAdapter;
import eu.tellatro.main.controller.StatusDataListener;
import eu.tellatro.main.controller.StatusDataProvider;
import eu.tellatro.main.event.GetRandomPatientEvent;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.model.PracticeScreenDTO;
import eu.tellatro.main.model.SpecializationDTO;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.controller.TooltipListener;
import eu.tellatro.shared.utils.RecyclerItemClickListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The host must be a MainActivity, because onAttach casts the context to it and the cast throws
 * ClassCastException for any other host.
 */
@EFragment(R.layout.fragment_practice)
public class PracticeFragment extends CoreFragment implements StatusDataListener, TooltipListener {

    private static final String TAG = PracticeFragment.class.getSimpleName();

    @App
    protected CoreApplication app;

    /**
     * Holds a specialization id as text; switchPracticeScreen parses it with Integer.parseInt, so
     * a non-numeric value throws NumberFormatException when the grid is built.
     */
    @FragmentArg
    protected String highlightSpecialization;

    @ViewById(R.id.recyclerView)
    protected RecyclerView recyclerView;

    protected PracticeSpecialisationCardAdapter cardAdapter;

    protected StatusDataProvider provider;

    /**
     * status is exactly what bind received, while currentMainScreen is what the grid shows: either
     * status itself or a copy of it with an extra practice screen put in.
     */
    public MainScreenDTO currentMainScreen;
    protected MainScreenDTO status;

    protected Toast toast;
    protected RecyclerItemClickListener recyclerItemClickListener;

    @Bean
    protected OnBoardingManager onBoardingManager;

    /**
     * Milliseconds passed to postDelayed before a tooltip appears.
     */
    private static final int TOOLTIP_DELAY = 500;
    protected Handler tooltipHandler;
    protected Runnable tooltipRunnable;

    @AfterViews
    protected void init() {
        provider.addStatusDataListener(this);
        provider.addTooltipListener(this);

        // The Handler binds to the looper of the thread running init, the main thread here, so
        // tooltip runnables run on the UI thread.
        tooltipHandler = new Handler();
    }

    @Override
    public void bind(MainScreenDTO m) {
        // Both fields start as the received status; switchPracticeScreen may then replace
        // currentMainScreen with a copy.
        this.status = m;
        currentMainScreen = m;
        // This sets the title from the full status first; the switch that follows sets it again
        // for the screen it chooses.
        setTitle(m);
        getRequiredPracticeScreen(app.getSettings().getPracticeScreenId());
    }

    /**
     * Picks the first non-null title: the practice screen's own, then the main screen's, then a
     * fixed text; getPracticeScreen() must not be null.
     */
    public void setTitle(MainScreenDTO m) {
       if (m.getPracticeScreen().getScreenTitle() != null) {
             ((CoreActivity)getActivity()).getSupportActionBar().setTitle(m.getPracticeScreen().getScreenTitle());
           } else if (m.getScreenTitle() != null){
             ((CoreActivity) getActivity()).getSupportActionBar().setTitle(m.getScreenTitle());
           } else {
             ((CoreActivity)getActivity()).getSupportActionBar().setTitle("Practice - Classic");
           }
    }

    private void switchPracticeScreen(PracticeScreenDTO practiceScreen) {
        // Does nothing before the first bind, and after onDestroyView has cleared recyclerView,
        // until a new view exists.
        if (this.status == null || recyclerView == null) {
            return;
        }

        // The old adapter is emptied before a new one replaces it, so the grid never keeps stale
        // cards.
        if (cardAdapter != null) {
            cardAdapter.clear();
            cardAdapter = null;
        }
        List<SpecializationDTO> list;
        if (practiceScreen != null) {
            // A copy is built so that status keeps the main practice screen, which lets a later
            // switch with a null screen return to it.
            currentMainScreen = new MainScreenDTO();
            // An extra screen without a profile summary takes the main practice screen's summary;
            // this changes the extra screen's DTO in place.
            if (practiceScreen.getProfileSummary() == null){
                practiceScreen.setProfileSummary(status.getPracticeScreen().getProfileSummary());
            }
            currentMainScreen.setScreenTitle(status.getScreenTitle());
            currentMainScreen.setTooltips(status.getTooltips());
            currentMainScreen.setProfileScreen(status.getProfileScreen());
            currentMainScreen.setChallangesScreen(status.getChallangesScreen());
            currentMainScreen.setPracticeScreen(practiceScreen);
            // The analytics event is logged only for extra screens, not when returning to the main
            // one.
            Bundle analyticBundle = new Bundle();
            analyticBundle.putString("screenId", practiceScreen.getId());
            AnalyticHelper.logAnalyticEvent(getActivity(), "practiceScreen_switch", analyticBundle);
            setTitle(currentMainScreen);
            list = practiceScreen.getSpecializations();
        } else {
            currentMainScreen = status;
            setTitle(currentMainScreen);
            list = status.getPracticeScreen().getSpecializations();
        }

        cardAdapter = new PracticeSpecialisationCardAdapter(currentMainScreen);

        // The span lookup reads the cardAdapter field each time it is called, and the adapter
        // decides how many of the three columns each position fills.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return cardAdapter.getSpanSize(position);
            }
        });

        // orderListProperly swaps items inside the DTO's own list. Because highlightSpecialization
        // stays set, the list is reordered again on every switch.
        cardAdapter.addAll(highlightSpecialization == null ? list : orderListProperly(list, Integer.parseInt(highlightSpecialization)));

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(cardAdapter);
    }

    /**
     * A linear search by id over the extra screens. When nothing matches, "main" is saved and a
     * null screen is passed on. For example, a saved id "x" that is not listed makes the settings
     * read "main" and shows status's own practice screen.
     */
    private void getRequiredPracticeScreen(String practiceScreenId) {
        PracticeScreenDTO pscr = null;
        if (status.getPracticeScreen().getExtraPracticeScreens() != null) {
            for (PracticeScreenDTO practiceScreenDTO : status.getPracticeScreen().getExtraPracticeScreens())
                if (practiceScreenDTO.getId().equals(practiceScreenId)) {
                    pscr = practiceScreenDTO;
                    break;
                }
        }
        // Saving the resolved id makes the next bind reopen the same screen.
        app.getSettings().setPracticeScreenId(pscr == null ? "main" : practiceScreenId);
        switchPracticeScreen(pscr);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new listener is attached on each resume and removed in onPause, so only one is active
        // at a time.
        recyclerItemClickListener = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemTapped(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is ignored; handlePracticeBySpecializationTooltipClick also starts
                // its scan at 1.
                if (position > 0) {

                    SpecializationDTO specializationDTO = cardAdapter.getItem(position);

                    if (specializationDTO.isLocked()) {

                        // A null or empty lock text falls back to the Coming_soon_message string.
                        String text = specializationDTO.getLockText() == null || specializationDTO.getLockText().equals("") ? getResources().getString(R.string.Coming_soon_message) : specializationDTO.getLockText();
                        // Cancelling the previous toast keeps rapid taps from queuing messages.
                        if (toast != null){
                            toast.cancel();
                        }
                        toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                        toast.show();

                    } else if (specializationDTO.getSwitchPracticeScreenId() != null && !TextUtils.isEmpty(specializationDTO.getSwitchPracticeScreenId())) {
                        // Switching through getRequiredPracticeScreen also saves the new id to
                        // settings.
                        getRequiredPracticeScreen(specializationDTO.getSwitchPracticeScreenId());
                    } else {
                        // Calls the subscriber method directly instead of posting through
                        // EventBus.
                        onGetRandomPatient(new GetRandomPatientEvent(specializationDTO));
                    }
                }

            }

            @Override
            public void onItemReleased(View view, int position) {

            }

        });

        recyclerView.addOnItemTouchListener(recyclerItemClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling here keeps a toast from lingering after the tab is no longer shown.
        if (toast != null) toast.cancel();

        if (recyclerItemClickListener != null) {
            recyclerView.removeOnItemTouchListener(recyclerItemClickListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        provider = (MainActivity) context;
    }

    @Override
    public void showTooltipsIfItNecessary() {
        // At most one tip is scheduled per call, and PRACTICE_BY_SPECIALIZATION takes priority
        // over GET_RANDOM_PATIENT. tooltipRunnable is overwritten, so cancelToolTips removes only
        // the most recently scheduled tip.
        if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.PRACTICE_BY_SPECIALIZATION)) {
            tooltipRunnable = new Runnable() {
                @Override
                public void run() {
                    showPracticeBySpecializationToolTip();
                }
            };
            tooltipHandler.postDelayed(tooltipRunnable, TOOLTIP_DELAY);
        } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.GET_RANDOM_PATIENT) ) {
            tooltipRunnable = new Runnable() {
                @Override
                public void run() {
                    showGetRandomPatientToolTip();
                }
            };
            tooltipHandler.postDelayed(tooltipRunnable, TOOLTIP_DELAY);
        }
    }

    @Override
    public void cancelToolTips() {
        // Both null checks are needed because a cancel can come before init has run or before any
        // tip was scheduled.
        if (null != tooltipHandler && null != tooltipRunnable) tooltipHandler.removeCallbacks(tooltipRunnable);
    }

    @UiThread
    public void handlePracticeBySpecializationTooltipClick() {
        // Posts an event for the first unlocked card from position 1 onward; if every card is
        // locked, nothing happens.
        for (int i = 1; i < cardAdapter.getItemCount(); i++) {
            SpecializationDTO specializationDTO = cardAdapter.getItem(i);
            if (!specializationDTO.isLocked()) {
                EventBus.getDefault().post(new GetRandomPatientEvent(specializationDTO));
                return;
            }
        }

    }

    protected void showPracticeBySpecializationToolTip() {
        CoreActivity coreActivity = (CoreActivity) getActivity();
        // The tip is skipped when the activity is not active, for example when the delayed
        // runnable fires after the user has left.
        if (coreActivity.isActive()) {
            onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.PRACTICE_BY_SPECIALIZATION, getContext(), cardAdapter.getHeaderCardView().getSpecializationTextView(), 0, 0);
        }
    }

    protected void showGetRandomPatientToolTip() {
        CoreActivity coreActivity = (CoreActivity) getActivity();
        if (coreActivity.isActive()) {
            // The anchor is looked up in the activity's layout, not the fragment's view.
            onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.GET_RANDOM_PATIENT, getContext(), getActivity().findViewById(R.id.randomPatientFab), 0, 0);
        }
    }

    // Moves the highlighted specialization's row of three to the top of the grid.
    private List<SpecializationDTO> orderListProperly(List<SpecializationDTO> input, int highlightId) {
        // If the id is not found, index stays 0 and the list is returned unchanged; a match in the
        // first row is flagged but not moved.
        int index = 0;
        for (SpecializationDTO specializationDTO : input) {
            if (specializationDTO.getId() == highlightId) {
                specializationDTO.setHighlighted(true);
                index = input.indexOf(specializationDTO);
                break;
            }
        }

        // Indexes 0 to 2 are already the top row.
        if (index <= 2) return input;

        else {
            Map<Integer, Integer> indexMap = new HashMap<>();
            // The case is chosen by the highlighted item's column. Index 6 (column 0) maps to 6,
            // 7, 8; index 5 (column 2, since 6 % 3 == 0) maps to 3, 4, 5; index 7 falls to the
            // last branch and maps to 6, 7, 8.
            if (index % 3 == 0) {
                indexMap.put(0, index);
                // A short final row gives null entries, which are skipped, so only the items that
                // exist are moved.
                indexMap.put(1, input.size() >= index + 2 ? index + 1 : null);
                indexMap.put(2, input.size() >= index + 3 ? index + 2 : null);
            } else if ((index + 1) % 3 == 0) {
                indexMap.put(0, index - 2);
                indexMap.put(1, index - 1);
                indexMap.put(2, index);
            } else {
                indexMap.put(0, index - 1);
                indexMap.put(1, index);
                indexMap.put(2, (index + 2) <= input.size() ? index + 1 : null);
            }

            for (int i = 0; i < 3; i++) {
                // Each swap trades a top-row slot with the matching slot of the highlighted row,
                // and every other position keeps its order. Index 7 in a list of 9 swaps 0↔6, 1↔7
                // and 2↔8.
                if (indexMap.get(i) != null) Collections.swap(input, i, indexMap.get(i));
            }
        }
        return input;
    }

    /**
     * Receives GetRandomPatientEvent both from EventBus posts and from direct calls on card taps.
     */
    @Subscribe
    public void onGetRandomPatient(GetRandomPatientEvent event) {
        // An event without a specialization sends id 0 and uses the random mode of the practice
        // screen on display.
        int specializationId = event.getSpecialization() != null ? event.getSpecialization().getId() : 0;
        int mode = event.getSpecialization() != null ? event.getSpecialization().getMode() : currentMainScreen.getPracticeScreen().getGetRandomMode();
        // Opens PracticeActivity in the MEET_YOUR_PATIENT state with back navigation allowed.
        PracticeActivity_.intent(this).state(PracticeActivity.State.MEET_YOUR_PATIENT).specialization(specializationId).specializationMode(mode).backNavigationIsDisabled(false).start();
    }

}
