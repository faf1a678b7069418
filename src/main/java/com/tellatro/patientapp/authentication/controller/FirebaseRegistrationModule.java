/*
 * Links a sign-in credential to the signed-in Firebase user, then trades the Firebase ID token for
 * a backend auth token and can route the user by game state. linkWithCredential runs on the UI
 * thread; on success it refreshes the ID token, saves it with the user id, calls authenticateToken
 * with dontFetch true, sets the provider flag in RoleManager and shows a toast. authenticateToken
 * sends the OneSignal id and app's Firebase token to the login endpoint. On success it may send a
 * verification email, saves the auth token, tags OneSignal and, unless dontFetch is set, calls
 * fetchStatus, which passes the game state to NavigationModule. init must run first, because the
 * other methods use mAuth and oneSignalId.
 */
package com.tellatro.patientapp.authentication.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GetTokenResult;
import com.tellatro.patientapp.AuthenticationActivity_;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.model.AuthTokenDTO;
import com.tellatro.patientapp.authentication.model.FirebaseTokenDTO;
import com.onesignal.OneSignal;

import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.profile.fragment.EditProfileFragment;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.shared.AnalyticHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One shared instance per app, so mAuth, authCredential and oneSignalId are shared by every
 * caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FirebaseRegistrationModule {

    /**
     * Kept at 23 characters, the tag length limit that older Android versions enforce.
     */
    static final String TAG = "FirebaseRegistrationMod";
    /**
     * Chooses which RoleManager link flag linkWithCredential sets after a successful link.
     */
    public enum Provider {FACEBOOK, GOOGLE;}

    @App
    CoreApplication app;

    @Bean
    WebServerService webServerService;

    @Bean
    RoleManager roleManager;

    @Bean
    NavigationModule navigation;

    /**
     * Every method calls getCurrentUser() on this, and that returns null when nobody is signed in,
     * so a user must be signed in before any of them runs.
     */
    FirebaseAuth mAuth;
    /**
     * Holds the most recent credential given to linkWithCredential.
     */
    AuthCredential authCredential;
    /**
     * Read once in init and sent unchanged with each login call afterwards.
     */
    String oneSignalId;

    /**
     * Runs once the injected beans are set, and must finish before any other method is called.
     */
    @AfterInject
    public void init() {
        mAuth = FirebaseAuth.getInstance();
        oneSignalId = OneSignal.getDeviceState().getUserId();
    }

    // [START link_with_credential]
    @UiThread
    public void linkWithCredential(AuthCredential credential, Activity activity, Provider provider, EditProfileFragment fragment) {
        // Stored before the link attempt, so it is set even if linking fails.
        authCredential = credential;
        // The listener is bound to the activity, so Play services drops it if that activity stops
        // before the task completes.
        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (task.isSuccessful()) {

                            // Passing true forces a fresh token from the server instead of a
                            // cached one, because the link has just changed the user.
                            task.getResult().getUser().getIdToken(true)
                                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(Task<GetTokenResult> task) {
                                            if (!task.isSuccessful()) {
                                                Log.w(TAG, "getIdToken:failure", task.getException());
                                                return;
                                            }

                                            // Saved before authenticateToken runs, since that call
                                            // sends app's Firebase token to the backend.
                                            app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                            // dontFetch is true here, so after login no game state
                                            // is fetched and the current screen stays.
                                            authenticateToken(activity, true);

                                            // The flag is set without waiting for the backend
                                            // login, because authenticateToken only queues its
                                            // work and returns at once.
                                            switch (provider) {
                                                case GOOGLE:
                                                    roleManager.setLinkWithGoogle(true);
                                                    break;
                                                case FACEBOOK:
                                                    roleManager.setLinkWithFacebook(true);
                                                    break;
                                            }

                                            Toast.makeText(activity, activity.getResources().getString(R.string.Account_link_message), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                        } else {

                            // The exception is rethrown only to sort it by type. Invalid
                            // credentials get an extra "Invalid email" toast, and any other type
                            // falls through. The message toast after the try block is shown in
                            // both cases.
                            Log.w(TAG, "linkWithCredential:failure", task.getException());
                            try {
                                throw task.getException();
                                // if user enters wrong email.
                            } catch (FirebaseAuthInvalidCredentialsException invalidEmail) {
                                Toast.makeText(activity, "Invalid email", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }

                            Toast.makeText(activity, task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }
    // [END link_with_credential]


    @Background
    public void authenticateToken(final Activity activity, boolean dontFetch) {

        // Queues the login call, so the method returns before any response arrives and the
        // callbacks do the rest.
        webServerService
                .new CallExecutor<AuthTokenDTO>(activity, navigation, false,
                        webServerService.call().login(oneSignalId, new FirebaseTokenDTO(app.getFirebaseToken()))
                ).enqueue(new WebServerService.RestCallback<AuthTokenDTO>() {
                    @Override
                    public void onSuccess(Call<AuthTokenDTO> call, Response<AuthTokenDTO> response) {
                        // The backend decides through isEmailToVerify whether a verification email
                        // goes out; sendEmailVerification does nothing when it is false.
                        sendEmailVerification(activity, response.body().isEmailToVerify() );
                        app.getSettings().setAuthToken(response.body().getxAuthToken());
                        // Tags the OneSignal device with the Firebase uid so push data can be
                        // matched to this user.
                        OneSignal.sendTag("user_id", mAuth.getCurrentUser().getUid());

                        if (response.body().getUserProperties() != null)
                            AnalyticHelper.updateUserProperties(app, response.body().getUserProperties());

                        // linkWithCredential passes true to skip this, while a false value leads
                        // on to fetchStatus and then navigation.
                        if (!dontFetch)
                            fetchStatus(activity);
                    }

                    @Override
                    public void onCustomError(Call<AuthTokenDTO> call, Throwable throwable) {
                        super.onCustomError(call, throwable);
                        // Any login error clears the task stack and starts the authentication
                        // screen as the only activity.
                        AuthenticationActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    }

                });
    }

    @Background
    protected void fetchStatus(final Activity activity) {
        // Only success is handled here: NavigationModule picks the next screen from the returned
        // game state.
        webServerService.new CallExecutor<GameStateDTO>(activity, navigation, false,
                webServerService.call().getGameState()).enqueue(new WebServerService.RestCallback<GameStateDTO>() {
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                navigation.processGameState(activity, response.body());
            }
        });
    }


    /**
     * Sends nothing unless emailToSend is true and activity is non-null, because the link settings
     * read their strings from the activity's resources.
     */
    public void sendEmailVerification(final Activity activity, boolean emailToSend) {
        if (emailToSend){
            if (activity != null){
                // The emailed link opens relogin_url. On Android it targets this app's package,
                // does not force an install and sets no minimum version.
                ActionCodeSettings actionCodeSettings =
                        ActionCodeSettings.newBuilder()
                                .setUrl(activity.getResources().getString(R.string.relogin_url))
                                .setIOSBundleId(activity.getResources().getString(R.string.ios_bundle_id))
                                .setAndroidPackageName(
                                        activity.getApplicationContext().getPackageName(),
                                        false, /* installIfNotAvailable */
                                        null /* minimumVersion */)
                                .build();

                mAuth.getCurrentUser().sendEmailVerification(actionCodeSettings)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The outcome is only logged, and callers get no result back.
                                if (task.isSuccessful()){
                                    Log.d(TAG, "Email verification: successful");
                                }else{
                                    Log.d(TAG, "Email verification: not successful");
                                    try {
                                        throw task.getException();
                                    } catch (Exception e) {
                                        Log.d(TAG, e.getMessage());
                                    }
                                }
                            }
                        });
            }
        }
    }


}
