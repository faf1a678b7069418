/*
 * Shows the examinations for the current navigation level in a RecyclerView and manages the
 * selection basket beneath it. bind and search ask ExaminationsDatabaseAccess for the rows and
 * pass this fragment as the DatabaseHandler. Results come back through databaseReady into
 * updateExaminationOnUi, which rebuilds the adapter, while failures go to handleDatabaseError.
 * Event bus events switch between single and multiple selection. In multiple mode a basket view
 * slides in at the bottom and shows the count, price and time range held by MultipleSelectManager.
 * Onboarding tips are anchored to the last list row and to the basket buttons whenever
 * OnBoardingManager asks for them.
 */
package eu.tellatro.examination.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.ExaminationsActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.db.ExaminationsDatabaseAccess;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.db.model.Examination;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.examination.adapter.ExaminationsAdapter;
import eu.tellatro.examination.controller.MultipleSelectManager;
import eu.tellatro.examination.event.BasketStateChangedEvent;
import eu.tellatro.examination.event.OpenMultipleSelectEvent;
import eu.tellatro.examination.model.ExaminationNavigation;
import eu.tellatro.examination.view.ExaminationBasketView;
import eu.tellatro.examination.view.ExaminationBasketView_;
import eu.tellatro.examination.view.LaboratoryItemView;
import eu.tellatro.net.LoadBalancerServerService;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.event.ShowMultipleSelectCancelEvent;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.shared.DatabaseHandler;
import eu.tellatro.shared.DatabaseItem;
import eu.tellatro.shared.RecycleViewPositionHandler;
import eu.tellatro.shared.view.CircleIconView;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class ExaminationsFragment extends CoreFragment implements DatabaseHandler {

    private static final String TAG = ExaminationsFragment.class.getSimpleName();

    @ViewById
    RelativeLayout root;

    @ViewById
    RecyclerView recyclerView;

    @FragmentArg
    ExaminationNavigation navigation;

    @Bean
    LoadBalancerServerService loadBalancerService;

    @App
    CoreApplication app;

    @Bean
    ExaminationsDatabaseAccess databaseAccess;

    @Bean
    OnBoardingManager onBoardingManager;

    @Bean
    MultipleSelectManager multipleSelectManager;

    @Bean
    WebServerService webServerService;

    /**
     * Built by createBasketView and null until the first MULTIPLE selection event;
     * removeBasketView detaches it from root but leaves this field set.
     */
    protected ExaminationBasketView basketView;

    /**
     * Starts empty, which makes onMultipleSelectEvent reload with bind rather than search;
     * setSearchTerm only stores it, and the next bind or search call passes it to the query.
     */
    protected String searchTerm = "";
    protected ExaminationsAdapter adapter;
    /**
     * Set through orderSheetShouldBeHide and checked in updateExaminationOnUi while the list is
     * rebuilt.
     */
    protected boolean hideOrderSheet;
    /**
     * Optional; only the two-argument bind sets it, and when it is present the scroll position is
     * saved before each adapter rebuild and restored afterwards.
     */
    protected RecycleViewPositionHandler callback;

    /**
     * Defaults to SINGLE, is replaced on every OpenMultipleSelectEvent, and is pushed to the
     * adapter on each refresh so rows draw in the matching mode.
     */
    LaboratoryItemView.SelectionState selectionState = LaboratoryItemView.SelectionState.SINGLE;
    /**
     * amount, cost, timeStart and timeEnd are copies of the MultipleSelectManager values taken in
     * bindBasketView.
     */
    protected int amount;
    protected double cost;
    protected double timeStart;
    protected double timeEnd;

    protected OnBoardingTipView tipView;
    /**
     * Group icon of the last visible list row, used as the anchor of the diagnoses tooltip.
     */
    protected CircleIconView anchorView;

    /**
     * Runs once root and recyclerView have been assigned; AlphaInAnimationAdapter wraps the real
     * adapter so items fade in, and the first load uses the navigation passed as fragment
     * argument.
     */
    @AfterViews
    void init() {
        adapter = new ExaminationsAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
        recyclerView.setItemAnimator(new FadeInAnimator());

        bind(navigation);

        if(onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.DIAGNOSES))
            createToolTip();
    }

    /**
     * Waits for the first global layout, because before it the RecyclerView has no child views to
     * anchor to; the listener removes itself so the tip is created at most once per call.
     */
    private void createToolTip() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The last adapter position holds the Diagnoses entry that updateExaminationOnUi
                // appends at root level; findViewByPosition returns null when that row is not laid
                // out, and then no tip is shown.
                LaboratoryItemView item = (LaboratoryItemView) recyclerView.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);

                if (item != null) {
                    anchorView = item.getGroupIconView();
                    onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE,
                            OnBoardingManager.Step.DIAGNOSES, getContext(), anchorView, 0, 0);
                }
            }
        });

    }

    /**
     * Queries in BIND mode, using the current node's id or "" at root level; the result arrives
     * asynchronously in databaseReady or handleDatabaseError, and when the fragment is not added
     * only navigation is stored.
     */
    public void bind(ExaminationNavigation navigation) {
        this.navigation = navigation;
        if (isAdded()) {
            databaseAccess.findExaminations(ExaminationsDatabaseAccess.Mode.BIND,
                    navigation.getPatient(),
                    navigation.getCurrent() != null ? navigation.getCurrent().getId() : "",
                    navigation.getOrderedExaminations(),
                    searchTerm,
                    this);
        }
    }

    /**
     * Same query as bind but in SEARCH mode, using the searchTerm last set through setSearchTerm.
     */
    public void search(ExaminationNavigation navigation) {
        this.navigation = navigation;
        if (isAdded()) {
            databaseAccess.findExaminations(ExaminationsDatabaseAccess.Mode.SEARCH,
                    navigation.getPatient(),
                    navigation.getCurrent() != null ? navigation.getCurrent().getId() : "",
                    navigation.getOrderedExaminations(),
                    searchTerm,
                    this);
        }
    }

    /**
     * Like bind(navigation), but also keeps the callback, so later refreshes preserve the list's
     * scroll position.
     */
    public void bind(ExaminationNavigation navigation, RecycleViewPositionHandler callback) {
        this.navigation = navigation;
        this.callback = callback;
        if (isAdded()) {
            databaseAccess.findExaminations(ExaminationsDatabaseAccess.Mode.BIND,
                    navigation.getPatient(),
                    navigation.getCurrent()!=null?navigation.getCurrent().getId():"",
                    navigation.getOrderedExaminations(),
                    searchTerm,
                    this);
        }
    }

    /**
     * Each call builds and adds a new basket view and fills it with the current selection before
     * it becomes visible.
     */
    public void createBasketView() {
        basketView = ExaminationBasketView_.build(getContext());
        bindBasketView();
        root.addView(basketView);

        Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the basket has slid in, bottom padding equal to its height lets the last
                // rows scroll out from under it.
                recyclerView.setPadding(0, 0, 0, basketView.getMeasuredHeight());

                // The order tip takes priority over the clear tip, so each slide-in shows at most
                // one of them.
                if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.MULTI_SELECT_ORDER)) {
                    createBasketViewToolTips(basketView.getBasketOrderButtonView(), OnBoardingManager.Step.MULTI_SELECT_ORDER);
                } else if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.MULTI_SELECT_CLEAR)) {
                    createBasketViewToolTips(basketView.getBasketCancelButtonView(), OnBoardingManager.Step.MULTI_SELECT_CLEAR);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The cast depends on root having given the view RelativeLayout params in addView;
        // ALIGN_PARENT_BOTTOM pins the basket to the bottom edge.
        RelativeLayout.LayoutParams heightParams = (RelativeLayout.LayoutParams) basketView.getLayoutParams();
        heightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        basketView.setLayoutParams(heightParams);
        basketView.startAnimation(slideInAnimation);
    }

    protected void createBasketViewToolTips(View view, OnBoardingManager.Step step) {
        onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.ABOVE, step, getContext(),
                view, 0, 0);
    }

    /**
     * Reads the selection size, total price and start and end times from MultipleSelectManager and
     * pushes them to basketView, which must already exist.
     */
    public void bindBasketView() {
        amount = multipleSelectManager.getSelectedExaminations().size();
        cost = multipleSelectManager.getSelectedExaminationsPrice();
        timeStart = multipleSelectManager.getStartTime();
        timeEnd = multipleSelectManager.getEndTime();

        basketView.bind(amount, cost, timeStart, timeEnd);
    }

    public void removeBasketView() {
        // Captured in a final local so that the end callback removes this exact view, even if
        // createBasketView replaces basketView before the animation finishes.
        final ExaminationBasketView outgoingBasketView = basketView;
        Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Padding is cleared as soon as the slide-out starts, so the list takes back the
                // space while the basket leaves.
                recyclerView.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                root.removeView(outgoingBasketView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        basketView.startAnimation(slideOutAnimation);
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void handleDiagnosesButtonTooltipClick() {
        adapter.getItem((adapter.getItemCount() - 1));
    }

    /**
     * MULTIPLE creates a basket; any other state removes the basket only if one was ever created.
     * The list is then reloaded so rows redraw in the new mode: with bind when no search term is
     * set, otherwise with search.
     */
    @Subscribe
    public void onMultipleSelectEvent(OpenMultipleSelectEvent event) {
        if (event.getSelectionState().equals(LaboratoryItemView.SelectionState.MULTIPLE)) {
            createBasketView();
            selectionState = event.getSelectionState();
        } else {
            if(basketView != null)
                removeBasketView();
            selectionState = event.getSelectionState();
        }

        if (searchTerm.isEmpty())
            bind(navigation);
        else
            search(navigation);
    }

    /**
     * Keeps the basket totals in step with selection changes made elsewhere.
     */
    @Subscribe
    public void onBasketStateChangedEvent(BasketStateChangedEvent event) {
        bindBasketView();
    }

    @Subscribe
    public void onShowMultipleSelectCancelEvent(ShowMultipleSelectCancelEvent event) {
        if (onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.MULTI_SELECT_CLEAR)) {
            createBasketViewToolTips(basketView.getBasketCancelButtonView(), OnBoardingManager.Step.MULTI_SELECT_CLEAR);
        }
    }

    public void orderSheetShouldBeHide(boolean deactivate) {
        hideOrderSheet = deactivate;
    }

    public RelativeLayout getRoot() {
        return root;
    }


    /**
     * Returns without effect if the fragment has been detached by the time the results arrive;
     * otherwise the adapter is cleared and refilled from list.
     */
    @UiThread
    protected void updateExaminationOnUi(List<Examination> list) {
        if (isAdded()) {
            if (callback != null) callback.saveRecycleViewPosition(recyclerView.getLayoutManager().onSaveInstanceState());

            adapter.clear();
            adapter.setNavigation(navigation);
            adapter.addAll(list);
            adapter.setIsRootLevel(navigation.getCurrent() == null);
            adapter.setSelectionState(selectionState);

            // At root level a Diagnoses entry is appended after the examinations, so it is always
            // the last item, which createToolTip relies on.
            if (navigation.getCurrent() == null) {
                adapter.add(new Diagnoses("Diagnoses",
                        getResources().getString(R.string.ExaminationsFragment_diagnoses_name),
                        null)
                );
            }

            if (navigation.getCurrent() != null && navigation.getRoot().getId().equals("Laboratory")
                    && navigation.getCurrent().getParentId().equals("") && !hideOrderSheet) {
                if (selectionState.equals(LaboratoryItemView.SelectionState.SINGLE)) {
                }
            }

            // A single notify after all changes redraws the whole list once.
            adapter.notifyDataSetChanged();

            if (callback != null) callback.restoreRecycleViewPosition(recyclerView);
        }
    }

    /**
     * The item type argument is not read; items are cast to examinations and handed to the UI
     * update.
     */
    @Override
    public void databaseReady(List<? extends DatabaseItem> items, ItemType type) {
        Log.d(TAG, "databaseReady: ");
        updateExaminationOnUi((List<Examination>) items);
    }

    /**
     * Prints the error, clears the local database, and reports to the host activity with the
     * download error dialog mode; the cast requires the host to be an ExaminationsActivity.
     */
    @Override
    public void handleDatabaseError(Exception e) {
        e.printStackTrace();
        databaseAccess.clearDatabase();

        ((ExaminationsActivity) getActivity()).onError(e, DiagnosisDialogView.DialogMode.DATABASE_DOWNLOAD_ERROR_DIALOG, false);
    }
}
