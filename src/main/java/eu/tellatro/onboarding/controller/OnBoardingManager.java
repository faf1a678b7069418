/*
 * Keeps the onboarding tooltips received from the backend, decides whether each should appear,
 * shows one as an OnBoardingTipView anchored to a view, and carries out what its buttons ask for.
 * saveToolTip fills a map keyed by location id and seeds per-instance shown flags in the app
 * settings; tipShouldBeShowed and getTip read that map using a Step's location string.
 * createToolTip marks the tooltip as seen and builds the dialog, whose buttons report the choice
 * to the server and then run handleTooltipAction or handleToolTipsDismissAll. The map, the current
 * tooltip and the dialog are mutable state shared by these calls, and init must run before any of
 * them because it creates the map.
 */
package eu.tellatro.onboarding.controller;

import android.content.Context;
import android.util.Log;
import android.view.View;

import eu.tellatro.DiagnosesPickerActivity;
import eu.tellatro.EditProfileActivity;
import eu.tellatro.ExaminationsActivity;
import eu.tellatro.MainActivity;
import eu.tellatro.PracticeActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.examination.event.OpenDiagnosesListEvent;
import eu.tellatro.examination.event.OpenMultipleSelectEvent;
import eu.tellatro.examination.view.LaboratoryItemView;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.event.OpenChallengeAtTooltipEvent;
import eu.tellatro.onboarding.event.ShowMultipleSelectCancelEvent;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.practice.event.ShowFirstMissedTestToolTip;
import eu.tellatro.practice.view.FeedListItemView;
import eu.tellatro.shared.model.TooltipsDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnBoardingManager {

    /**
     * Each step carries the location id that the backend uses for a tooltip; that string, not the
     * constant's name, is the key into tooltips. Every challenge location shares the single key
     * challenge-X.
     */
    public enum Step {
        CHIEF_COMPLAINTS("chiefComplaints"),
        PLUS_BUTTON("examineButton"),
        DIAGNOSES("diagnoseButton"),
        ALTERNATIVE_GROUP("alternativeGroup"),
        FIRST_MISSED_TEST("firstMissedTest"),
        ELLIPSIS_MENU("settingsMenu"),
        CHALLENGES("challenges"),
        PROFILE("profile"),
        PRACTICE_BY_SPECIALIZATION("practiceBySpecialization"),
        GET_RANDOM_PATIENT("getRandomPatient"),
        MEASURE_SYSTEM("measurementSystem"),
        EDIT_PROFILE_SAVE("editProfileSave"),

        FIRST_NEGATIVE_FEED_TOOLTIP("firstNegativeResultFeed"),
        FIRST_NONE_NEGATIVE_TOOLTIP("firstNonNegativeResultFeed"),
        PASS("pass"),
        DIAGNOSIS_INFO("diagnosisInfo"),

        MULTI_SELECTION("multiSelectIcon"),
        MULTI_SELECT_ORDER("makeSelectionButton"),
        MULTI_SELECT_CLEAR("clearSelectedButton"),

        EDIT_PROFILE("editProfileButton"),

        CHALLENGE("challenge-X"),

        ACHIEVEMENTS("achievementsCell"),
        PATIENTS("patientsCell"),
        LEADERBOARD("leaderboardCell");


        /**
         * Read as step.name in getTip; since this is a field, that gives the location string, not
         * the constant name returned by Enum.name().
         */
        private final String name;

        Step(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }


    /**
     * Maps a location id to the latest tooltip saved for it; a later tooltip with the same
     * location replaces the earlier one.
     */
    private HashMap<String, TooltipsDTO> tooltips;
    private OnBoardingTipView tipView;
    /**
     * Set by createToolTip and read by the button handlers at click time, so the handlers act on
     * whichever tooltip was created most recently.
     */
    private TooltipsDTO currentTooltip;

    protected CoreApplication app;

    protected NavigationModule navigation;

    protected WebServerService webServerService;


    /**
     * Must run before addTip, saveToolTip or any lookup; until then tooltips is null.
     */
    void init() {
        tooltips = new HashMap<>();

    }

    public void addTip(String key, TooltipsDTO tipDTO) {
        tooltips.put(key, tipDTO);
    }

    /**
     * The global dismissal flag overrides everything. Otherwise a tip shows only if a tooltip is
     * stored for the step's location and the settings still allow its instance id; createToolTip
     * stores false for that id.
     */
    public boolean tipShouldBeShowed(Step step) {
        if (app.getSettings().areTooltipsDismissed())
            return false;

        return tooltips.containsKey(step.getName()) && app.getSettings().toolTipShouldBeShowed(getTip(step).getInstanceId());
    }

    public void saveToolTip(ArrayList<TooltipsDTO> toolTipsFromBackend) {
        // Collects every key in the settings' preferences, not only tooltip ids, because getAll
        // returns the whole preferences store.
        ArrayList<String> storedTooltips = new ArrayList<>();//ids that already exist in shared preferences

        for (Map.Entry<String, ?> tooltip : app.getSettings().getSharedPreferences().getAll().entrySet()) {
            storedTooltips.add(tooltip.getKey());
        }

        for (TooltipsDTO tip : toolTipsFromBackend) {
            // Only ids not yet present get true, so an instance already set to false by
            // createToolTip keeps that value when the backend sends it again.
            if (!storedTooltips.contains(tip.getInstanceId())) {
                app.getSettings().saveToolTip(tip.getInstanceId(), true);
            }
            // Example: a tooltip with location challenge-3 is stored under challenge-X, which
            // matches Step.CHALLENGE; if one list holds several challenge tooltips, the last one
            // wins.
            if (tip.getLocationId().contains("challenge-")) {
                addTip("challenge-X", tip);
            } else {
                addTip(tip.getLocationId(), tip);
            }
        }
    }

    public void createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition dialogPosition, OnBoardingManager.Step step, Context context, View actionObject, float margin, float marginTriangle) {
        // Precondition: a tooltip must be stored for this step, for example checked with
        // tipShouldBeShowed; otherwise currentTooltip is null and the next line throws.
        currentTooltip = tooltips.get(step.getName());

        // Marks the instance as seen before the dialog is built, so it counts as shown even if the
        // user never taps a button.
        app.getSettings().saveToolTip(currentTooltip.getInstanceId(), false);

        tipView = new OnBoardingTipView
                .OnBoardingTipViewBuilder(context, dialogPosition)
                .setAnchorView(actionObject)
                .setMargin(margin)
                .setTriangleMargin(marginTriangle)
                .setTipCounter(currentTooltip.getTipNumber())
                .setTipTitle(currentTooltip.getTitle())
                .setTipDescription(currentTooltip.getDescription())
                .setLeftButtonTitle(currentTooltip.getLeftButton() != null ? currentTooltip.getLeftButton().getButtonText() : "")
                .setRightButtonTitle(currentTooltip.getRightButton() != null ? currentTooltip.getRightButton().getButtonText() : "")
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentTooltip.getLeftButton() != null) {

                            // The dialog is closed before reporting and before the action, so any
                            // screen or tooltip the action opens starts with this dialog already
                            // gone.
                            tipView.getDialog().dismiss();

                            // The server receives the ordinal of the button's action as a string,
                            // for example "0" for the first constant of that enum.
                            interactTooltip(currentTooltip.getInstanceId(),
                                    String.valueOf(currentTooltip.getLeftButton().getAction().ordinal()),
                                    context);


                            // Only PERFORM_ACTION and DISMISS_ALL do more; any other action ends
                            // once the dialog is closed and the choice reported.
                            switch (currentTooltip.getLeftButton().getAction()) {
                                case PERFORM_ACTION: {
                                    handleTooltipAction(currentTooltip, context, actionObject);
                                    break;
                                }
                                case DISMISS_ALL: {
                                    handleToolTipsDismissAll(currentTooltip, context, actionObject);
                                    break;
                                }
                                default:
                                    break;
                            }


                        }
                    }
                })
                .setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentTooltip.getRightButton() != null) {

                            tipView.getDialog().dismiss();

                            interactTooltip(currentTooltip.getInstanceId(),
                                    String.valueOf(currentTooltip.getRightButton().getAction().ordinal()),
                                    context);


                            switch (currentTooltip.getRightButton().getAction()) {
                                case PERFORM_ACTION: {
                                    handleTooltipAction(currentTooltip, context, actionObject);
                                    break;
                                }
                                case DISMISS_ALL: {
                                    handleToolTipsDismissAll(currentTooltip, context, actionObject);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                })
                .setDimmed(true)
                .build();
    }

    /**
     * Sends the interaction through Retrofit's enqueue; both callbacks are empty, so neither
     * success nor failure changes any local state.
     */
    void interactTooltip(String tooltipInstanceId, String action, Context context) {
        webServerService.call().tooltipInteraction(tooltipInstanceId, action).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Switches on the tooltip's location id rather than a Step. Each casting branch assumes
     * context is that activity type and throws ClassCastException otherwise. Branches that call
     * performClick replay a tap on the anchor, so the anchor must be the control the tip points
     * at.
     */
    public void handleTooltipAction(TooltipsDTO currentTooltip, Context context, View anchorView) {

        switch (currentTooltip.getLocationId()) {
            case "settingsMenu": {
                ((MainActivity) context).openSettings();
                break;
            }
            case "challenges": {
                ((MainActivity) context).selectTab(1);
                break;
            }
            case "profile": {
                ((MainActivity) context).selectTab(2);
                break;
            }
            case "getRandomPatient": {
                anchorView.performClick();
                break;
            }
            case "measurementSystem": {
                ((EditProfileActivity) context).getEditProfileFragment().openSpinner();
                break;
            }
            case "editProfileSave": {
                ((EditProfileActivity) context).getEditProfileFragment().handleSaveProfileClick();
                break;
            }
            case "diagnoseButton": {

                ((ExaminationsActivity) context).onOpenDiagnosesList(new OpenDiagnosesListEvent());

                break;
            }
            case "chiefComplaints": {
                ((PracticeActivity) context).getPracticeFeedFragment().complaintsButtonClicked();
                break;
            }
            case "examineButton": {
                ((PracticeActivity) context).clickToFab();
                break;
            }
            // After opening the item, posts the firstMissedTest tooltip so the next tip can
            // follow; the event carries null if no such tooltip is stored.
            case "alternativeGroup": {

                ((FeedListItemView) anchorView).onClick();

                EventBus.getDefault().post(new ShowFirstMissedTestToolTip(tooltips.get("firstMissedTest")));
                break;
            }
            case "firstMissedTest": {
                ((FeedListItemView) anchorView).onClick();
                break;
            }
            case "firstNegativeResultFeed": {
                anchorView.performClick();
                break;
            }
            case "firstNonNegativeResultFeed": {
                anchorView.performClick();
                break;
            }
            case "multiSelectIcon": {
                EventBus.getDefault().post(new OpenMultipleSelectEvent(LaboratoryItemView.SelectionState.MULTIPLE));
                break;
            }
            case "makeSelectionButton": {
                tipView.getDialog().dismiss();
                anchorView.performClick();
                break;
            }
            case "clearSelectedButton": {
                anchorView.performClick();
                break;
            }
            case "editProfileButton": {
                anchorView.performClick();
                break;
            }
            case "pass": {
                ((DiagnosesPickerActivity) context).passPressed();
                break;
            }
            case "achievementsCell": {
                anchorView.performClick();
                break;
            }
            case "patientsCell": {
                anchorView.performClick();
                break;
            }
            case "leaderboardCell": {
                anchorView.performClick();
                break;
            }
            // These locations need nothing beyond the dialog already being closed.
            case "practiceBySpecialization":
            case "diagnosisInfo": {
                break;
            }


            default: {
                Log.d("OnBoardingManager", "handleTooltipAction: ");

                // Any challenge-N location lands here, because no case matches its exact text; a
                // location that is neither listed nor a challenge only logs.
                if (currentTooltip.getLocationId().contains("challenge-")) {
                    EventBus.getDefault().post(new OpenChallengeAtTooltipEvent());
                }

                break;
            }
        }
    }

    /**
     * Only makeSelectionButton has dismiss handling; for any other location this does nothing.
     */
    public void handleTootipDismiss(TooltipsDTO currentTooltip, Context context, View anchorView) {
        switch (currentTooltip.getLocationId()) {

            case "makeSelectionButton": {
                tipView.getDialog().dismiss();
                EventBus.getDefault().post(new ShowMultipleSelectCancelEvent());
                break;
            }


        }
    }

    /**
     * Empties the map and sets the global flag; from then on tipShouldBeShowed returns false for
     * every step, and getTip returns null until saveToolTip refills the map.
     */
    public void handleToolTipsDismissAll(TooltipsDTO currentTooltip, Context context, View anchorView) {
        tooltips.clear();
        app.getSettings().dismissTooltips();
    }

    public TooltipsDTO getTip(OnBoardingManager.Step step) {
        return tooltips.get(step.name);
    }

    /**
     * Does nothing if no tooltip has been created yet or its dialog is no longer showing.
     */
    public void dismissRemainingTooltipFromScreen() {
        if (tipView != null) {
            if (tipView.getDialog().isShowing()) {
                tipView.getDialog().dismiss();
                tipView.getDialog().cancel();
            }
        }
    }

    /**
     * Null until the first createToolTip call.
     */
    public OnBoardingTipView getTipView() {
        return tipView;
    }

}
