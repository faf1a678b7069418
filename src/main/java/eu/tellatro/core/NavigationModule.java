/*
 * Turns a server game state or an incoming deep link into the activity that should be shown.
 * processGameState switches on the state. Most cases launch one activity with NEW_TASK and
 * CLEAR_TASK, so it replaces the whole back stack. The SCORE_SCREEN and FEEDBACK_SCREEN cases
 * first make asynchronous calls through webServerService. finishPatient sends the state the server
 * returns back into processGameState, so the server picks the next screen. processDeepLink follows
 * a link only while the state is MAIN_SCREEN and otherwise defers to processGameState.
 * webServerService must be set before the score or feedback paths run.
 */
package eu.tellatro.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tellatro.patientapp.AuthenticationActivity_;

import eu.tellatro.ConsentActivity;
import eu.tellatro.ConsentActivity_;
import eu.tellatro.EditProfileActivity_;
import eu.tellatro.InviteFriendsActivity;
import eu.tellatro.InviteFriendsActivity_;
import eu.tellatro.MainActivity;
import eu.tellatro.MainActivity_;
import eu.tellatro.MessageActivity;
import eu.tellatro.MessageActivity_;
import eu.tellatro.OnBoardingActivity_;
import eu.tellatro.PracticeActivity;
import eu.tellatro.PracticeActivity_;
import eu.tellatro.ProfileActivity;
import eu.tellatro.ProfileActivity_;
import eu.tellatro.RegisterRoleActivity;
import eu.tellatro.RegisterRoleActivity_;
import eu.tellatro.SubscriptionActivity_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.ScoreDTO;
import eu.tellatro.shared.utils.UiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Defines all navigation methods and actions between different activities of the application
 */
public class NavigationModule {

    private final static String TAG = NavigationModule.class.getSimpleName();

    /**
     * Used only by fetchScoreForPatient and finishPatient. Its CallExecutor is an inner class,
     * hence the webServerService.new syntax.
     */
    WebServerService webServerService;

    /**
     * A null DTO does nothing. getGameState must not return null, because a switch on a null enum
     * throws NullPointerException.
     */
    public void processGameState(Activity caller, GameStateDTO gameStateDTO) {
        if (gameStateDTO != null) {
            switch (gameStateDTO.getGameState()) {
                case WELCOME_SCREEN:
                    // CLEAR_TASK together with NEW_TASK removes every existing activity in the
                    // target task, so back cannot return to the caller.
                    OnBoardingActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .start();
                    break;

                case MAIN_SCREEN:
                    // Reopens the main screen on the tab it last showed, instead of a default tab.
                    MainActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .continueWithSavedTabPosition(true)
                            .start();
                    break;

                case PATIENT_IN_PROGRESS:
                    // Only this case checks for a null caller. With a null caller, nothing is
                    // launched.
                    if (caller != null) {
                        PracticeActivity_.intent(caller)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .gameState(gameStateDTO.getGameState())
                                .state(PracticeActivity.State.FEED)
                                .start();
                    }
                    break;

                case LOGIN:
                    // LOGIN, LOGINWITHOUTSKIP and LOGOUT all open the authentication screen. They
                    // differ only in the gameState extra, which that screen receives.
                    AuthenticationActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .gameState(gameStateDTO.getGameState())
                            .start();
                    break;

                case LOGINWITHOUTSKIP:
                    AuthenticationActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .gameState(gameStateDTO.getGameState())
                            .start();
                    break;

                case GET_ROLE:
                    // GET_ROLE and GET_DETAILED_INFO share one activity and select its step by
                    // State. Only the detailed-info step also receives the game state.
                    RegisterRoleActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .state(RegisterRoleActivity.State.GET_ROLE)
                            .start();
                    break;

                case GET_DETAILED_INFO:
                    RegisterRoleActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .state(RegisterRoleActivity.State.GET_DETAILED_INFO)
                            .gameState(gameStateDTO.getGameState())
                            .start();
                    break;

                case SHOW_SUBSCRIPTION_OPTIONS:
                    // Passes the whole DTO as status as well as its state enum.
                    SubscriptionActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .gameState(gameStateDTO.getGameState())
                            .status(gameStateDTO)
                            .start();
                    break;

                case MEET_YOUR_PATIENT:
                    // Reads specialization and mode from the query part of nextCall. Without a
                    // "?", nothing is launched and the current screen stays. nextCall must not be
                    // null.
                    if (gameStateDTO.getNextCall().contains("?")) {

                        // split takes a regex, and a bare ? is a quantifier, so it is escaped.
                        // With more than one "?", only the text between the first two is read.
                        String[] splittedDeepLink = gameStateDTO.getNextCall().split("\\?");
                        String parameters[] = {};

                        // Keys missing from the query leave these at "0", which the parse below
                        // turns into 0.
                        String specialization = "0", mode = "0";

                        if (splittedDeepLink[1].contains("&")) {
                            parameters = splittedDeepLink[1].split("&");
                        } else {
                            parameters = new String[1];
                            parameters[0] = splittedDeepLink[1];
                        }

                        // Worked example: "x?specialization=7&mode=2" yields specialization "7"
                        // and mode "2". "mode=" splits into one part and is skipped, unknown keys
                        // are ignored, and for a repeated key the last value wins.
                        for (String aParameter : parameters) {
                            String params[] = aParameter.split("=");
                            if (params.length < 2) {
                                continue;
                            }
                            if (params[0].compareTo("specialization") == 0) {
                                specialization = params[1];
                            } else if (params[0].compareTo("mode") == 0) {
                                mode = params[1];
                            }
                        }

                        int integerSpecialization = 0;
                        try {
                            // A non-numeric value such as "abc" leaves the default 0.
                            integerSpecialization = Integer.parseInt(specialization);
                        } catch (NumberFormatException e) {
                            /* No need to make output, just default specialization until we get
                            one at json */
                        }

                        int integerMode = 0;
                        try {
                            integerMode = Integer.parseInt(mode);
                        } catch (NumberFormatException e) {
                            /* No need to make output, just default mode until we get one at json */
                        }

                        // A patient reached from the game state opens with back navigation
                        // disabled. The deep-link path to the same screen enables it.
                        PracticeActivity_.intent(caller)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .specialization(integerSpecialization)
                                .specializationMode(integerMode)
                                .gameState(gameStateDTO.getGameState())
                                .state(PracticeActivity.State.MEET_YOUR_PATIENT)
                                .backNavigationIsDisabled(true)
                                .start();
                    }
                    break;

                case SCORE_SCREEN:
                    // No screen appears until the score request succeeds.
                    fetchScoreForPatient(caller);
                    break;

                case FEEDBACK_SCREEN:
                    // The server's answer decides the next screen, through finishPatient.
                    finishPatient(caller);
                    break;

                case MESSAGE:
                    // MESSAGE, VERIFY_EMAIL_ADDRESS and RATE_THIS_APP share one activity and
                    // differ only in Mode.
                    MessageActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .gameState(gameStateDTO.getGameState())
                            .mode(MessageActivity.Mode.MESSAGE)
                            .start();
                    break;

                case VERIFY_EMAIL_ADDRESS:
                    MessageActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .gameState(gameStateDTO.getGameState())
                            .mode(MessageActivity.Mode.VERIFY_EMAIL)
                            .start();
                    break;

                case CONSENT_SCREEN:
                    // An id of "" is passed when nextCall has no "id=".
                    String id = extractConsentScreenId(gameStateDTO.getNextCall());
                    ConsentActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .id(id)
                            .type(ConsentActivity.Type.FROM_GAME_STATE)
                            .start();
                    break;

                case INVITEFRIENDS_SCREEN:
                    InviteFriendsActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .type(InviteFriendsActivity.Type.FROM_GAME_STATE)
                            .gameState(gameStateDTO.getGameState())
                            .start();
                    break;

                case RATE_THIS_APP:
                    MessageActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .gameState(gameStateDTO.getGameState())
                            .mode(MessageActivity.Mode.RATE_THIS_APP)
                            .start();
                    break;

                case LOGOUT:
                    AuthenticationActivity_.intent(caller)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .gameState(gameStateDTO.getGameState())
                            .start();
                    break;

                // States not listed above launch nothing.
                default:

            }
        }
    }

    /**
     * The regex is unanchored and used with find. It takes everything after the first "id=" to the
     * end, then trims it. "c?id=42" gives "42". "c?id=5&y=1" gives "5&y=1". "userid=3" also
     * matches, giving "3". With no match the result is "".
     */
    private String extractConsentScreenId(String nextCall) {
        Pattern p = Pattern.compile("id=(.*)");
        Matcher m = p.matcher(nextCall);
        String id = "";
        if (m.find()) {
            id = m.group(1).trim();
        }
        return id;
    }

    void fetchScoreForPatient(final Activity caller) {
        // Only the success callback is handled here. The caller and this are handed to
        // CallExecutor together with the getScore call.
        webServerService.new CallExecutor<ScoreDTO>(caller, this, false, webServerService.call().getScore())
                .enqueue(new WebServerService.RestCallback<ScoreDTO>() {

                    @Override
                    public void onSuccess(Call<ScoreDTO> call, Response<ScoreDTO> response) {

                        // Analytics is logged only for a non-null body with a positive patient
                        // count. The practice screen starts either way, even with a null score.
                        if ((response.body() != null) && (response.body().getNumberOfPatient() > 0)) {
                            Bundle analyticsParams = new Bundle();
                            // The patient count is logged under the "ViewCount" key of the "score"
                            // event.
                            analyticsParams.putInt("ViewCount", response.body().getNumberOfPatient());
                            AnalyticHelper.logAnalyticEvent(caller, "score", analyticsParams);
                        }
                        // The state is fixed to SCORE_SCREEN rather than read from the response.
                        PracticeActivity_.intent(caller)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .gameState(GameStateDTO.GameState.SCORE_SCREEN)
                                .state(PracticeActivity.State.SCORE)
                                .score(response.body())
                                .start();
                    }
                });
    }

    void finishPatient(final Activity caller) {

        // Sent to the server as the word "Android" followed by the device's release string.
        String operatingSystem = "Android " + Build.VERSION.RELEASE;
        webServerService.new CallExecutor<GameStateDTO>(caller, this, false,
                webServerService.call().finishPatient(null, operatingSystem, new Object()))
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {

                    @Override
                    public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                        // Each finish response re-enters the state machine. A null body does
                        // nothing, because processGameState ignores null.
                        processGameState(caller, response.body());
                    }
                });
    }

    /**
     * Method to navigate from the application (when it's already started) to another activity based on the deeplinks received
     *
     * @param activity the activity starting the navigation
     * @param gameStateDTO the current game state
     * @param deepLink the received deeplink
     */
    public void processDeepLink(Activity activity, GameStateDTO gameStateDTO, Uri deepLink) {
        // gameStateDTO must be non-null. In any state other than the main screen, the link is
        // dropped and the game state decides the screen.
        if (gameStateDTO.getGameState().equals(GameStateDTO.GameState.MAIN_SCREEN)) {
            // A link with no path matches no case.
            switch (deepLink.getPath() != null ? deepLink.getPath() : "") {
                // Both branches open the challenge tab. A non-empty query value is also passed on,
                // for that challenge to be highlighted.
                case DeepLinkPath.CHALLENGE:
                    String challengeCode = UiUtils.getDeepLinkQueryValue(deepLink);
                    if (challengeCode != null && !TextUtils.isEmpty(challengeCode)) {
                        MainActivity_.intent(activity)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .deepLink(MainActivity.MainScreenDeepLink.CHALLENGE)
                                .highlightChallenge(challengeCode)
                                .start();
                    } else {
                        MainActivity_.intent(activity)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .deepLink(MainActivity.MainScreenDeepLink.CHALLENGE)
                                .start();
                    }
                    break;

                case DeepLinkPath.PROFILE:
                    // PROFILE opens the main screen on its profile target with no further
                    // activity. The cases that follow start a second activity above it.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.PROFILE)
                            .start();
                    break;

                case DeepLinkPath.ACHIEVEMENTS:
                    // ProfileActivity is started second and without task flags, after the main
                    // screen that the first intent creates in a cleared task.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.PROFILE)
                            .start();
                    ProfileActivity_.intent(activity).start();
                    break;

                case DeepLinkPath.SOLVED_PATIENTS:
                    String highlightPatientCode = UiUtils.getDeepLinkQueryValue(deepLink);

                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.PROFILE)
                            .start();

                    // TextUtils.isEmpty covers both null and "", so either opens the patients tab
                    // without a highlight.
                    if (!TextUtils.isEmpty(highlightPatientCode)) {
                        ProfileActivity_.intent(activity)
                                .tabPosition(ProfileActivity.TabPosition.PATIENTS)
                                .highlightPatient(highlightPatientCode)
                                .start();
                    } else {
                        ProfileActivity_.intent(activity)
                                .tabPosition(ProfileActivity.TabPosition.PATIENTS)
                                .start();
                    }
                    break;

                case DeepLinkPath.LEADERBOARD:
                    // Opens the profile activity on its leaderboard tab rather than its default
                    // tab.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.PROFILE)
                            .start();
                    ProfileActivity_.intent(activity)
                            .tabPosition(ProfileActivity.TabPosition.LEADERBOARD)
                            .start();
                    break;

                case DeepLinkPath.EDIT_PROFILE:
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.PROFILE)
                            .start();
                    // Only this edit-profile route sets fromDeeplink. EDIT_PROFILE_RELOGIN and
                    // VERIFY_EMAIL start the same screen without it.
                    EditProfileActivity_.intent(activity).fromDeeplink(true).start();
                    break;

                case DeepLinkPath.OPEN_CONCRETE_SPECIALIZATION:
                    String specId = UiUtils.getDeepLinkQueryValue(deepLink);
                    int specializationId = 0;
                    try {
                        // Integer.parseInt throws NumberFormatException for null as well as for
                        // text. A link with a missing or non-numeric value therefore opens
                        // specialization 0.
                        specializationId = Integer.parseInt(specId);
                    } catch (NumberFormatException e) {
                        /* If it was sent the specialization as an invalid string then keep the default one */
                    }

                    // The main screen starts with no deepLink target, and the practice screen
                    // opens above it with back navigation allowed.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .start();

                    PracticeActivity_.intent(activity)
                            .state(PracticeActivity.State.MEET_YOUR_PATIENT)
                            .specialization(specializationId)
                            .backNavigationIsDisabled(false)
                            .start();
                    break;

                case DeepLinkPath.SETTINGS:
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.SETTINGS)
                            .start();
                    break;

                case DeepLinkPath.HIGHLIGHT_CONCRETE_SPECIALIZATION:
                    String specializationCode = UiUtils.getDeepLinkQueryValue(deepLink);

                    // The query value is passed unchanged and may be null.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .highlightSpecialization(specializationCode)
                            .start();
                    break;

                case DeepLinkPath.OPEN_SOLVED_PATIENT:
                    // Unlike SOLVED_PATIENTS, this path passes the value without an empty check
                    // and asks the profile screen to open that patient.
                    String highlightSolvedPatientCode = UiUtils.getDeepLinkQueryValue(deepLink);

                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.PROFILE)
                            .start();

                    ProfileActivity_.intent(activity)
                            .tabPosition(ProfileActivity.TabPosition.PATIENTS)
                            .highlightPatient(highlightSolvedPatientCode)
                            .openPatientWithDeepLink(true)
                            .start();
                    break;

                case DeepLinkPath.EDIT_PROFILE_RELOGIN:
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.PROFILE)
                            .start();
                    EditProfileActivity_.intent(activity).start();
                    break;

                case DeepLinkPath.LOGIN:
                    // A login link opens the main screen's LOGIN target, not the authentication
                    // activity that the LOGIN game state uses.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.LOGIN)
                            .start();
                    break;

                case DeepLinkPath.SUBSCRIBE:
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.SUBSCRIPTION)
                            .start();
                    break;

                case DeepLinkPath.RELOGIN:
                    // Only MAIN_SCREEN states reach this point, so processGameState restarts the
                    // main screen on its saved tab.
                    processGameState(activity, gameStateDTO);
                    break;

                case DeepLinkPath.VERIFY_EMAIL:
                    // VERIFY_EMAIL opens the edit-profile screen above the profile target.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.PROFILE)
                            .start();
                    EditProfileActivity_.intent(activity).start();
                    break;

                case DeepLinkPath.REPORTS:
                    // Like VERIFY_EMAIL, an edit-profile screen starts above the main screen,
                    // which here gets the REPORTS target.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.REPORTS)
                            .start();
                    EditProfileActivity_.intent(activity).start();
                    break;

                case DeepLinkPath.INVITEFRIENDS:
                    // Invitations go through the main screen's INVITEFRIENDS target, not
                    // InviteFriendsActivity as in the game-state path.
                    MainActivity_.intent(activity)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .deepLink(MainActivity.MainScreenDeepLink.INVITEFRIENDS)
                            .start();
                    break;

                default:
                    // An unknown or empty path falls back to processGameState, which for
                    // MAIN_SCREEN reopens the main screen on its saved tab.
                    processGameState(activity, gameStateDTO);
            }
        } else {
            // Example: with a LOGIN state, any link is ignored and the authentication screen
            // opens.
            processGameState(activity, gameStateDTO);
        }
    }
}
