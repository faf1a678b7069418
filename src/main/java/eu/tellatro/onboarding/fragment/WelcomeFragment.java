/*
 * Runs the onboarding welcome screen: it hides the action bar, shows a welcome message taken from
 * the settings or a default string, fetches popup text in the background and reads the push device
 * id. Its buttons open the registration screen, the login screen, or a browser for the terms and
 * privacy pages. When a LetStartAcceptEvent arrives, every view is made unclickable and a spinner
 * is shown. The code then either signs in anonymously with Firebase, refreshes the ID token,
 * trades it for a server auth token and moves on to MeetYourPatientFragment, or moves on directly
 * if an auth token is already stored. Each failure path calls allowChildClick, which unlocks the
 * views and hides the spinner.
 */
package eu.tellatro.onboarding.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule;
import com.tellatro.patientapp.authentication.model.AuthTokenDTO;
import com.tellatro.patientapp.authentication.model.FirebaseTokenDTO;
import com.onesignal.OneSignal;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.diagnosis.event.LetStartAcceptEvent;
import eu.tellatro.diagnosis.event.LetStartDeclineEvent;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.new_login.NewLoginActivity_;
import eu.tellatro.new_login.NewRegistrationActivity_;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.StringResponseDTO;
import eu.tellatro.shared.utils.UiUtils;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.fragment_welcome)
public class WelcomeFragment extends CoreFragment {

    private static final String TAG = "WelcomeFragment";
    protected static final float ELEVATION_NULL = 0f;
    /**
     * The flag that setClickable copies onto every view in the tree; onLetStartAcceptEvent sets it
     * false, and allowChildClick sets it true.
     */
    protected boolean childIsClickable;
    /**
     * Holds the fragment that showMeetYourPatientFragment last committed.
     */
    protected MeetYourPatientFragment meetYourPatientFragment;

    @ViewById
    protected RelativeLayout welcomeFragmentRoot;
    @ViewById
    protected FancyButton letsStartButtonView;
    @ViewById
    protected TextView welcomeDescriptionView;
    @ViewById
    protected FancyButton loginButtonView;
    @ViewById
    protected TextView thermsOfService;
    @ViewById
    protected TextView privacyPolicy;
    @ViewById
    protected LinearLayout bottomContainer;
    @ViewById
    protected ProgressBar progressBar;

    @App
    protected CoreApplication app;
    @Bean
    protected NavigationModule navigation;
    @Bean
    protected FirebaseRegistrationModule firebaseRegistrationModule;
    @Bean
    protected WebServerService webServerService;

    /**
     * The push device id read in init; authenticateToken sends it as the first argument of the
     * login call.
     */
    protected String oneSignalId;

    protected FragmentManager fragmentManager;
    protected AlertDialog alert;
    /**
     * Starts as the resource default in init and is replaced by the server text whenever the
     * getWelcomeText response has a body.
     */
    protected String welcomePopupText;
    protected FirebaseAuth auth;
    protected ActionBar actionBar;

    @AfterViews
    protected void init() {
        logEvent("screen_open");
        // The fragment manager and action bar are cached here before hideActionBar runs, because
        // that method uses actionBar.
        fragmentManager = getActivity().getSupportFragmentManager();
        auth = FirebaseAuth.getInstance();
        actionBar = ((CoreActivity) getActivity()).getSupportActionBar();
        hideActionBar();

        // A configured message that is neither null nor empty wins; in either of those cases the
        // resource text is shown instead.
        if (app.getSettings().getWelcomeMessage() != null && !TextUtils.isEmpty(app.getSettings().getWelcomeMessage()))
            welcomeDescriptionView.setText(app.getSettings().getWelcomeMessage());
        else welcomeDescriptionView.setText(getActivity().getResources().getString(R.string.WelcomeFragment_welcome_mockDescription));

        // The default is assigned before the request starts, so a later server reply overwrites it
        // and not the other way round.
        welcomePopupText = getResources().getString(R.string.Let_start_dialog_text);

        getWelcomeText();

        oneSignalId = OneSignal.getDeviceState().getUserId();

    }

    /**
     * Walks the tree depth first and gives the view and each descendant the current
     * childIsClickable value; a null view is ignored. For example, a root holding one container
     * with two buttons leads to four setClickable calls.
     */
    public void setClickable(View view) {
        if (view != null) {
            view.setClickable(childIsClickable);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setClickable(viewGroup.getChildAt(i));
                }
            }
        }
    }

    @UiThread
    protected void allowChildClick() {
        // The flag is set before the walk because setClickable reads it, not a parameter.
        childIsClickable = true;
        setClickable(welcomeFragmentRoot);
        progressBar.setVisibility(View.GONE);
    }

    protected void hideActionBar() {
        UiUtils.disableShowHideAnimation(actionBar);
        actionBar.hide();
    }

    /**
     * Makes two chained async steps: an anonymous sign-in, then an ID-token request. Only when
     * both succeed is the token stored and authenticateToken started.
     */
    @UiThread
    public void getAnonymousUser() {
        auth.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInAnonymously:success");

                            // Passing true makes Firebase fetch a fresh token instead of returning
                            // a cached one.
                            auth.getCurrentUser().getIdToken(true)
                                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                            if (task.isSuccessful()) {
                                                // The token and uid have to be stored first, because
                                                // authenticateToken reads the token back through
                                                // app.getFirebaseToken().
                                                app.getSettings().setFirebaseToken(task.getResult().getToken(),
                                                        auth.getUid());
                                                authenticateToken();

                                            } else {
                                                Log.d(TAG, "Get Firebase token is unsuccessful");
                                                // The views are unlocked before the error is shown,
                                                // so the user can try again.
                                                allowChildClick();

                                                // Rethrowing the task's exception lets the catch
                                                // clauses sort it. A FirebaseException gets the
                                                // generic network message, and any other exception
                                                // has its own message shown.
                                                try {
                                                    throw task.getException();
                                                } catch (FirebaseException e) {
                                                    Toast.makeText(getContext(), getResources()
                                                            .getString(R.string.Network_error_Message), Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                        } else {
                            // A failed sign-in only unlocks the screen and shows no message.
                            allowChildClick();
                        }
                    }
                });
    }

    /**
     * Runs on a background thread and builds the login call from the push id and the stored
     * Firebase token. It runs the call through WebServerService's CallExecutor, which reports the
     * outcome to the RestCallback below.
     */
    @Background
    public void authenticateToken() {
        Call<AuthTokenDTO> authTokenDTOCall =
                webServerService.call().login(oneSignalId, new FirebaseTokenDTO(app.getFirebaseToken()));
        webServerService.new CallExecutor<AuthTokenDTO>(
                getActivity(),
                navigation,
                false,
                authTokenDTOCall).enqueue(new WebServerService.RestCallback<AuthTokenDTO>() {
            @Override
            public void onSuccess(Call<AuthTokenDTO> call, Response<AuthTokenDTO> response) {
                Log.i("autenticateToken", " success");
                // On success it passes on the email-verification flag, stores the auth token, tags
                // the push user with the Firebase uid and updates analytics properties when they
                // are present, then navigates.
                firebaseRegistrationModule.sendEmailVerification(getActivity(), response.body().isEmailToVerify());
                // Once this token is stored, a later accept event skips sign-in and goes straight
                // to showMeetYourPatientFragment.
                app.getSettings().setAuthToken(response.body().getxAuthToken());
                OneSignal.sendTag("user_id", auth.getCurrentUser().getUid());
                if (response.body().getUserProperties() != null) {
                    AnalyticHelper.updateUserProperties(app, response.body().getUserProperties());
                }
                showMeetYourPatientFragment();
            }

            @Override
            public void onCustomError(Call<AuthTokenDTO> call, Throwable error) {
                // The base callback handles the error first; then the screen is unlocked so the
                // user can retry.
                super.onCustomError(call, error);

                allowChildClick();
            }
        });
    }

    /**
     * Loads the game state and hands it to navigation.processGameState. On success the spinner is
     * hidden; on error the screen is unlocked.
     */
    @Background
    protected void fetchStatus() {
        Call<GameStateDTO> gameStateDTO = webServerService.call().getGameState();

        webServerService.new CallExecutor<GameStateDTO>(
                getActivity(),
                navigation,
                false,
                gameStateDTO
        ).enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                progressBar.setVisibility(View.GONE);
                navigation.processGameState(getActivity(), response.body());
            }

            @Override
            public void onCustomError(Call<GameStateDTO> call, Throwable error) {
                super.onCustomError(call, error);
                allowChildClick();
            }
        });
    }

    @Background
    protected void getWelcomeText() {
        // Uses a plain Retrofit Callback instead of CallExecutor, so a failure shows nothing and
        // the default popup text stays.
        webServerService.call().getWelcomeText().enqueue(new Callback<StringResponseDTO>() {
            @Override
            public void onResponse(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                // An error response has no body; the default popup text is kept then
                if (response.body() != null) {
                    welcomePopupText = response.body().getResponse();
                }
            }

            @Override
            public void onFailure(Call<StringResponseDTO> call, Throwable t) {

            }
        });
    }

    @UiThread
    protected void showMeetYourPatientFragment() {
        // The guard skips the transaction when this fragment is no longer tagged, is not added, or
        // the activity reports itself inactive. The callbacks that lead here can arrive after the
        // user has left the screen.
        if (isWelcomeFragmentActive()) {
            meetYourPatientFragment = MeetYourPatientFragment_.builder().backNavigationIsDisabled(true).build();
            // Replaces the contents of fragmentContainer and records the change on the back stack
            // under "Meet", so popping that entry brings this screen back.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, meetYourPatientFragment)
                    .addToBackStack("Meet")
                    .commit();
        }
    }

    /**
     * This passes only if this fragment was added with its simple class name as tag, is attached,
     * and the activity reports itself active.
     */
    protected boolean isWelcomeFragmentActive() {
        return fragmentManager.findFragmentByTag(WelcomeFragment.class.getSimpleName()) != null
                && isAdded()
                && ((CoreActivity) getActivity()).isActive();
    }

    @Subscribe
    public void onLetStartDeclineEvent(LetStartDeclineEvent event) {
        // A decline only logs the event and closes the confirmation dialog.
        logEvent("confirmation_decline");
        alert.dismiss();
    }

    @Subscribe
    public void onLetStartAcceptEvent(LetStartAcceptEvent event) {
        // All views are locked before any async work starts, so repeated taps cannot start a
        // second sign-in.
        childIsClickable = false;
        progressBar.setVisibility(View.VISIBLE);
        setClickable(welcomeFragmentRoot);

        // With no stored auth token the full anonymous flow runs; with one, the user goes straight
        // to the next screen.
        if (app.getSettings().getAuthToken() == null)
            getAnonymousUser();
        else showMeetYourPatientFragment();
    }

    @Click(R.id.letsStartButtonView)
    protected void onLetsStartButtonClick() {
        // This button opens the registration activity directly, without any dialog.
        NewRegistrationActivity_.intent(getContext()).start();
    }

    @Click(R.id.loginButtonView)
    protected void handleAlreadyMemberClick() {
        NewLoginActivity_.intent(getContext()).start();
    }

    @Click(R.id.thermsOfService)
    protected void handleThermsOfServiceClick() {
        // Opens the terms URL from the string resources with ACTION_VIEW, so the system picks an
        // app such as a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getResources().getString(R.string.SignUp_informationText_preThermsOfService_url)));
        startActivity(browserIntent);
    }

    @Click(R.id.privacyPolicy)
    protected void handlePrivacyPolicyClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getResources().getString(R.string.SignUp_informationText_privacyPolicy_url)));
        startActivity(browserIntent);
    }

    private void logEvent(String event) {
        // Every analytics event gets the "welcome_" prefix, so "screen_open" is logged as
        // "welcome_screen_open", with an empty parameter bundle.
        String eventName = "welcome_" + event;
        Bundle params = new Bundle();
        AnalyticHelper.logAnalyticEvent(getActivity(), eventName, params);
    }
}
