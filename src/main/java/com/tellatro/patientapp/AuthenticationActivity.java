/*
 * Runs sign-in, sign-up, account linking, re-authentication and logout by first authenticating
 * with FirebaseAuth and then trading the Firebase ID token for the app server's own auth token.
 * init picks the authentication fragment for the requested mode. The fragment's actions arrive as
 * EventBus events in the @Subscribe handlers, and Google sign-in results arrive through
 * onActivityResult. Each successful Firebase path force-refreshes the ID token, stores it with the
 * uid in settings, and calls authenticateToken. That call logs in to the server and then either
 * fetches the game state for navigation or finishes with RESULT_OK. The methods share mAuth, the
 * last credential in authCredential, the single credentialAlertDialog field and the push-device id
 * in oneSignalId.
 */
package com.tellatro.patientapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule;
import com.tellatro.patientapp.authentication.event.AccountAlreadyInUseAcceptEvent;
import com.tellatro.patientapp.authentication.event.ForgotPasswordEvent;
import com.tellatro.patientapp.authentication.event.MergeCredentialEvent;
import com.tellatro.patientapp.authentication.event.ReAuthenticationEvent;
import com.tellatro.patientapp.authentication.event.SignInEvent;
import com.tellatro.patientapp.authentication.model.AuthTokenDTO;
import com.tellatro.patientapp.authentication.model.FirebaseTokenDTO;
import com.onesignal.OneSignal;

import eu.tellatro.OnBoardingActivity_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.AuthenticationMode;
import eu.tellatro.registration.event.SignUpEvent;
import eu.tellatro.registration.fragment.AuthenticationFragment;
import eu.tellatro.registration.fragment.AuthenticationFragment_;
import eu.tellatro.shared.AnalyticHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

@EActivity
public class AuthenticationActivity extends CoreActivity {

    protected static final String TAG = AuthenticationActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult checks to recognise a Google sign-in result; it must
     * equal the code used when that sign-in intent is launched.
     */
    protected static final int RC_SIGN_IN = 1;
    protected static final int GOOGLE_INTERNAL_ERROR_CODE = 8;

    @App
    CoreApplication app;

    @Bean
    protected NavigationModule navigation;

    /**
     * Extra that overrides mode: LOGOUT makes init log out and finish at once. Any other non-null
     * value forces the LOG_IN fragment, passes this state along, and makes onBackPressed do
     * nothing.
     */
    @Extra
    protected GameStateDTO.GameState gameState;

    /**
     * While false, an email sign-in over an anonymous Firebase user first shows the account-in-use
     * dialog; onAccountAlreadyInUseAcceptEvent sets it to true so the retried sign-in goes
     * through.
     */
    @Extra
    protected boolean loseCurrentData = false;

    /**
     * Picks the fragment in init when gameState is null. In onActivityResult it decides whether a
     * Google credential re-authenticates the current user or signs in or links.
     */
    @Extra
    protected AuthenticationMode mode = AuthenticationMode.LOG_IN;


    @ViewById(R.id.activityAuthenticationFragmentContainer)
    protected FrameLayout fragmentContainer;

    @ViewById(R.id.activityAuthenticationProgressContainer)
    protected ProgressBar mainProgressBar;

    @Bean
    protected WebServerService webServerService;

    @Bean
    protected AuthenticationManager authManager;

    @Bean
    protected FirebaseRegistrationModule firebaseRegistrationModule;

    @Bean
    RoleManager roleManager;

    protected FragmentManager fragmentManager;

    protected AuthenticationFragment signInFragment;

    /**
     * Both createCredentialAlertDialog and createAccountAlreadyInUseAlertDialog assign this field,
     * so it always holds the most recently created dialog; onDialogCloseEvent and
     * onMergeCredentialEvent dismiss it.
     */
    protected AlertDialog credentialAlertDialog;

    /**
     * Assigned only in the non-logout branch of init; onStart, onStop and every sign-in path read
     * it afterwards.
     */
    protected FirebaseAuth mAuth;

    protected GoogleApiClient mGoogleApiClient;

    /**
     * Added to mAuth in onStart and removed in onStop, so it is registered only while the activity
     * is started.
     */
    protected FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * OneSignal device user id, sent with the server login in authenticateToken and with both
     * logout calls so the server can associate or detach this device.
     */
    protected String oneSignalId;

    /**
     * Runs after the views are bound, so fragmentContainer and mainProgressBar are available. The
     * chosen fragment is shown before the auth listener and push id are set up.
     */
    @AfterViews
    public void init() {

        // The push id is read before logout() because the logout request carries it. finish()
        // returns at once while the request keeps running, and resetData, called on success, opens
        // onboarding in a fresh task.
        if (gameState == GameStateDTO.GameState.LOGOUT) {
            oneSignalId = OneSignal.getDeviceState().getUserId();
            logout();
            finish();
        } else {
            this.fragmentManager = this.getSupportFragmentManager();

            this.mAuth = FirebaseAuth.getInstance();
            // reload() refreshes the cached Firebase user's profile in the background. Its task is
            // not awaited, so the email read below may still be the cached value.
            if (this.mAuth.getCurrentUser() != null) {
                this.mAuth.getCurrentUser().reload();
            }

            // A non-LOGOUT game state always means a plain log-in, whatever the mode extra says.
            if (gameState != null) {
                signInFragment = AuthenticationFragment_.builder().mode(AuthenticationMode.LOG_IN)
                        .gameState(gameState).build();
            } else {
                switch (this.mode) {
                    case LOG_IN:
                        signInFragment = AuthenticationFragment_.builder()
                                .mode(AuthenticationMode.LOG_IN).build();
                        break;
                    case ADD_EMAIL_ADDRESS:
                        signInFragment = AuthenticationFragment_.builder()
                                .mode(AuthenticationMode.ADD_EMAIL_ADDRESS).build();
                        break;
                    // Re-authentication needs an existing Firebase user, whose email is prefilled
                    // in the fragment. With no user it falls back to an ordinary log-in.
                    case RE_AUTHENTICATE:
                        if (mAuth.getCurrentUser() != null) {
                            signInFragment = AuthenticationFragment_.builder()
                                    .mode(AuthenticationMode.RE_AUTHENTICATE)
                                    .firebaseEmail(mAuth.getCurrentUser().getEmail()).build();
                        } else {
                            signInFragment = AuthenticationFragment_.builder()
                                    .mode(AuthenticationMode.LOG_IN).build();
                        }
                        break;
                    // Same as RE_AUTHENTICATE, but with no user it also signs out, wipes stored
                    // tokens and settings via resetData, and closes this screen. resetData then
                    // starts onboarding.
                    case RE_AUTHENTICATE_DUE_PASSWORD_CHANGE:
                        if (mAuth.getCurrentUser() != null) {
                            signInFragment = AuthenticationFragment_.builder()
                                    .mode(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE)
                                    .firebaseEmail(mAuth.getCurrentUser().getEmail()).build();
                        } else {
                            signInFragment = AuthenticationFragment_.builder()
                                    .mode(AuthenticationMode.LOG_IN).build();

                            resetData();
                            finish();
                        }
                        break;

                    // Any other AuthenticationMode value, such as a newly added one, gets the
                    // log-in fragment.
                    default:
                        signInFragment = AuthenticationFragment_.builder()
                                .mode(AuthenticationMode.LOG_IN).build();
                }
            }
            showCurrentFragment(signInFragment);

            this.mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                }
            };

            oneSignalId = OneSignal.getDeviceState().getUserId();
        }
    }

    /**
     * Only the toolbar home/up button acts, by delegating to onBackPressed. Returning true for
     * every item keeps menu selections from reaching the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * With nobody signed in, the credential starts a new session. Otherwise it is attached to the
     * current user (for example an anonymous one), keeping that user's uid.
     */
    protected void handleFacebookAccessToken(AuthCredential token) {

        if (mAuth.getCurrentUser() == null) {
            signInWithCredential(token);
        } else {
            linkWithCredential(token);
        }

    }

    /**
     * commitAllowingStateLoss lets the replace run even after the activity saved its state, e.g.
     * from an async callback. The trade-off is that the transaction can be dropped if the activity
     * is then recreated.
     */
    protected void showCurrentFragment(Fragment fragment) {

        fragmentManager.beginTransaction().replace(this.fragmentContainer.getId(), fragment)
                .commitAllowingStateLoss();

    }

    /**
     * Passing the activity to addOnCompleteListener scopes the listener to it, so the listener is
     * removed when the activity stops. On failure, the task's exception is rethrown so the catch
     * blocks can map its type to a localized toast.
     */
    protected void signInUser(final String email, final String password) {
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(AuthenticationActivity.TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w(AuthenticationActivity.TAG, "signInWithEmail:failed", task.getException());
                            // The weak-password catch must stay above the invalid-credentials
                            // catch because FirebaseAuthWeakPasswordException is a subclass of
                            // FirebaseAuthInvalidCredentialsException. Any other exception shows
                            // its raw message.
                            try {
                                throw task.getException();
                            } catch (FirebaseAuthInvalidUserException e){
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Invalid_user_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthWeakPasswordException e) {
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Weak_password_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthInvalidCredentialsException e1) {
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                            } catch (Exception e2) {
                                Toast.makeText(AuthenticationActivity.this, e2.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            mainProgressBar.setVisibility(View.GONE);
                        } else {
                            Log.w(AuthenticationActivity.TAG, "signInWithEmail:success", task.getException());
                            // The stored Firebase token is cleared first. If the refresh below
                            // fails, no token from an earlier session is left in settings.
                            app.getSettings().setFirebaseToken(null, null);
                            // getIdToken(true) forces a fresh token from Firebase rather than a
                            // cached one, so the server receives a token that was just issued for
                            // this user.
                            task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (!task.isSuccessful()) {
                                        onTokenRefreshFailed();
                                        return;
                                    }
                                    // Token and uid are stored before authenticateToken, which
                                    // builds its login request from app.getFirebaseToken().
                                    app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                    // true runs the full post-login path: email verification, push
                                    // tagging and game-state navigation.
                                    authenticateToken(true);
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Creates a new email/password account and then follows the same token-refresh and
     * server-login steps as signInUser. This listener is added without an activity, so it is not
     * detached when the activity stops.
     */
    protected void singUpUser(String email, String password) {
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(AuthenticationActivity.TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w(AuthenticationActivity.TAG, "signInWithEmail:failed", task.getException());
                            try {
                                throw task.getException();
                            } catch (FirebaseAuthInvalidUserException e){
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Invalid_user_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthWeakPasswordException e) {
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Weak_password_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthInvalidCredentialsException e1) {
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                            } catch (Exception e2) {
                                Toast.makeText(AuthenticationActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            mainProgressBar.setVisibility(View.GONE);

                        } else {
                            Log.w(AuthenticationActivity.TAG, "signInWithEmail:success", task.getException());
                            app.getSettings().setFirebaseToken(null,null);
                            task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (!task.isSuccessful()) {
                                        onTokenRefreshFailed();
                                        return;
                                    }
                                    app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                    authenticateToken(true);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Builds ActionCodeSettings from resources: the continue URL and iOS bundle id, plus this
     * app's package name with install-if-missing off and no minimum version. It then asks Firebase
     * to send the reset email to the given address.
     */
    protected void resetPassword(String email) {

        ActionCodeSettings actionCodeSettings =
                ActionCodeSettings.newBuilder()
                        .setUrl(getResources().getString(R.string.email_reset_url))
                        .setIOSBundleId(getResources().getString(R.string.ios_bundle_id))
                        .setAndroidPackageName(getApplicationContext().getPackageName(), false, null)
                        .build();

        FirebaseAuth.getInstance().sendPasswordResetEmail(email, actionCodeSettings).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Forgot_password_success), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The credential most recently passed to signInWithCredential or linkWithCredential. After a
     * link collision, onMergeCredentialEvent signs in with it.
     */
    protected AuthCredential authCredential;
    /**
     * Replaces whatever Firebase user is current with the one behind the credential. On success it
     * refreshes the ID token and logs in to the server just like the email path.
     */
    protected void signInWithCredential(AuthCredential credential) {
        authCredential = credential;
        mAuth.signInWithCredential(credential).addOnCompleteListener(this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(AuthenticationActivity.TAG, "signInWithCredential:failed", task.getException());
                            try {
                                throw task.getException();
                            } catch (FirebaseAuthInvalidUserException e){
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Invalid_user_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthWeakPasswordException e) {
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Weak_password_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthInvalidCredentialsException e1) {
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                            } catch (Exception e2) {
                                Toast.makeText(AuthenticationActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            mainProgressBar.setVisibility(View.GONE);

                        } else {
                            task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (!task.isSuccessful()) {
                                        onTokenRefreshFailed();
                                        return;
                                    }
                                    app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                    authenticateToken(true);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Precondition: mAuth must have a current user, since getCurrentUser() is dereferenced
     * directly. Every caller shown checks this first. On success the user's uid is unchanged and
     * the credential becomes another way to sign in.
     */
    protected void linkWithCredential(AuthCredential credential) {
        authCredential = credential;
        mAuth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "linkWithCredential:success");

                            task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (!task.isSuccessful()) {
                                        onTokenRefreshFailed();
                                        return;
                                    }
                                    app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                    authenticateToken(true);
                                }
                            });
                        } else {
                            Log.w(TAG, "linkWithCredential:failure", task.getException());
                            try {
                                throw task.getException();
                            } catch (FirebaseAuthWeakPasswordException e) {
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Weak_password_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthInvalidCredentialsException e1) {
                                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Invalid_email_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthUserCollisionException e2) {
                                // The credential already belongs to another account. The dialog
                                // shown here can lead to onMergeCredentialEvent, which signs in
                                // with the saved authCredential instead of linking.
                                createCredentialAlertDialog();
                            } catch (FirebaseException ignored) {
                                Toast.makeText(AuthenticationActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e3) {

                            }
                            mainProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sends the push id and the stored Firebase token to the server's login endpoint and keeps the
     * returned x-auth token. processGameState selects the outcome: true continues into
     * verification and navigation, false just closes this screen with RESULT_OK.
     */
    @SuppressWarnings("all")
    void authenticateToken(boolean processGameState) {
        Call<AuthTokenDTO> call = webServerService.call().login(oneSignalId, new FirebaseTokenDTO(app.getFirebaseToken()));

        webServerService.new CallExecutor<>(this, navigation, false, call)
                .enqueue(new WebServerService.RestCallback<AuthTokenDTO>() {
                    @Override
                    public void onSuccess(Call<AuthTokenDTO> call, Response<AuthTokenDTO> response) {
                        authManager.clear();

                        // The server's own auth token is saved for later API calls. It is separate
                        // from the Firebase ID token stored earlier.
                        app.getSettings().setAuthToken(response.body().getxAuthToken());

                        // Analytics user properties are updated only when the server included
                        // them.
                        if (response.body().getUserProperties() != null) {
                            AnalyticHelper.updateUserProperties(app, response.body().getUserProperties());
                        }

                        if (processGameState) {
                            // The server's isEmailToVerify flag is passed to the registration
                            // module, which decides whether a verification email is sent.
                            firebaseRegistrationModule.sendEmailVerification(AuthenticationActivity.this, response.body().isEmailToVerify());

                            // Tags the push device with the Firebase uid. mAuth has a current user
                            // here because every caller reaches this point only after a successful
                            // Firebase sign-in, link or re-authentication.
                            OneSignal.sendTag("user_id", mAuth.getCurrentUser().getUid());

                            fetchStatus();
                        } else {
                            // Used after a plain re-authentication: the caller gets RESULT_OK and
                            // resumes where it was.
                            mainProgressBar.setVisibility(View.GONE);
                            AuthenticationActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onCustomError(Call<AuthTokenDTO> call, Throwable t) {
                        // The default error handling runs first, then the spinner is hidden so the
                        // form is usable again.
                        super.onCustomError(call, t);
                        mainProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fetches the user's game state after login. navigation.processGameState decides which screen
     * comes next, so this activity does not choose its successor itself.
     */
    void fetchStatus() {
        Call<GameStateDTO> call = webServerService.call().getGameState();

        webServerService.new CallExecutor<>(this, navigation, false, call)
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {
                    @Override
                    public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                        mainProgressBar.setVisibility(View.GONE);
                        navigation.processGameState(AuthenticationActivity.this, response.body());
                    }

                    @Override
                    public void onCustomError(Call<GameStateDTO> call, Throwable t) {
                        super.onCustomError(call, t);
                        mainProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Relies on init having assigned mAuth.
     */
    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * The spinner is hidden so that, on return, the form is not left looking busy by an operation
     * whose activity-scoped listener was dropped.
     */
    @Override
    public void onStop() {
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
        mainProgressBar.setVisibility(View.GONE);
        super.onStop();
    }

    /**
     * Only RC_SIGN_IN results are handled. The Google ID token becomes a Firebase credential with
     * no access token. In the two re-authentication modes the credential re-verifies the current
     * user; otherwise it signs in or links.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                if (mode.equals(AuthenticationMode.RE_AUTHENTICATE) || mode.equals(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE)) {
                    reAuthenticateUser(credential);
                } else {
                    firebaseAuthWithGoogle(credential);
                }
            } else {
                // Any unsuccessful Google result, including cancellation, gives the general login
                // error and clears the spinner.
                Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.General_Login_Error), Toast.LENGTH_SHORT).show();
                mainProgressBar.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Same routing as handleFacebookAccessToken: sign in when nobody is signed in, otherwise link
     * to the current user.
     */
    private void firebaseAuthWithGoogle(AuthCredential credential) {
        if (mAuth.getCurrentUser() == null) {
            signInWithCredential(credential);
        } else {
            linkWithCredential(credential);
        }
    }

    /**
     * Shown when linking fails because the credential belongs to another account. The dialog is
     * cancelable, and its view is bound in CREDENTIAL_DIALOG mode.
     */
    protected void createCredentialAlertDialog() {
        DiagnosisDialogView dialogView = DiagnosisDialogView_.build(AuthenticationActivity.this);

        AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationActivity.this);

        builder.setView(dialogView.bind(DiagnosisDialogView.DialogMode.CREDENTIAL_DIALOG));

        builder.setCancelable(true);
        credentialAlertDialog = builder.create();

        credentialAlertDialog.show();
    }

    /**
     * Shown from onSignInEvent when an anonymous user exists and loseCurrentData is false.
     * Accepting leads to onAccountAlreadyInUseAcceptEvent.
     */
    protected void createAccountAlreadyInUseAlertDialog() {
        DiagnosisDialogView dialogView = DiagnosisDialogView_.build(AuthenticationActivity.this);

        AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationActivity.this);

        builder.setView(dialogView.bind(DiagnosisDialogView.DialogMode.ACCOUNT_ALREADY_IN_USE_DIALOG));

        builder.setCancelable(true);
        credentialAlertDialog = builder.create();

        credentialAlertDialog.show();
    }

    /**
     * With a gameState extra, back does nothing, so this screen stays until authentication moves
     * on. Without one, the normal back action runs and the spinner is hidden.
     */
    @Override
    public void onBackPressed() {
        if (gameState == null) {
            super.onBackPressed();
            mainProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when there is no current user. On success, the password-change mode takes the
     * full token refresh and server login path; other modes call authenticateToken(false) and
     * finish with RESULT_OK.
     */
    private void reAuthenticateUser(AuthCredential credential) {
        if (mAuth != null && mAuth.getCurrentUser() != null) {
            mAuth.getCurrentUser().reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task1) {
                    if (task1.isSuccessful()) {
                        // User re-authenticated.
                        if (mode.equals(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE)) {
                            mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                        authenticateToken(true);
                                    } else {
                                        try {
                                            throw task.getException();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        onTokenRefreshFailed();
                                    }
                                }
                            });
                        } else {
                            authenticateToken(false);
                        }
                    } else {
                        // Every re-authentication failure, whatever its exception type, is
                        // reported as an invalid email or password.
                        mainProgressBar.setVisibility(View.GONE);
                        try {
                            throw task1.getException();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Toast.makeText(AuthenticationActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }
    }


    /**
     * Shared failure path for every forced ID-token refresh: stop the spinner and show the general
     * login error.
     */
    private void onTokenRefreshFailed() {
        mainProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, getResources().getString(R.string.General_Login_Error), Toast.LENGTH_SHORT).show();
    }

    /**
     * An anonymous user whose data has not been given up triggers the warning dialog first.
     * Otherwise it signs in with the email and password held by authManager, which replaces any
     * current user.
     */
    @Subscribe
    public void onSignInEvent(SignInEvent signInEvent) {
        mainProgressBar.setVisibility(View.VISIBLE);

        if (mAuth.getCurrentUser() != null && mAuth.getCurrentUser().isAnonymous() && !loseCurrentData) {
            createAccountAlreadyInUseAlertDialog();
        } else {
            signInUser(authManager.getEmail(), authManager.getPassword());
        }
    }

    /**
     * With no user a new account is created. With a current user (e.g. anonymous) the email
     * credential is linked instead, upgrading that account and keeping its uid.
     */
    @Subscribe
    public void onSignUpEvent(SignUpEvent signUpEvent) {
        mainProgressBar.setVisibility(View.VISIBLE);
        AuthCredential authCredentialFirebase = EmailAuthProvider.getCredential(authManager.getEmail(), authManager.getPassword());
        if (mAuth.getCurrentUser() == null) {
            singUpUser(authManager.getEmail(), authManager.getPassword());
        } else {
            linkWithCredential(authCredentialFirebase);
        }
    }

    /**
     * Null or empty emails are ignored, so no reset request is sent.
     */
    @Subscribe
    public void onForgotPassword(ForgotPasswordEvent forgotPasswordEvent) {
        if (authManager.getEmail() != null && !authManager.getEmail().isEmpty()) {
            resetPassword(authManager.getEmail());
        }
    }

    @Subscribe
    public void onDialogCloseEvent(DiagnosisDialogCloseEvent diagnosisDialogCloseEvent) {
        mainProgressBar.setVisibility(View.GONE);

        credentialAlertDialog.dismiss();
    }

    /**
     * After a link collision the user chose the other account. The dialog is closed, the server
     * session for this push id is logged out, and only then is the colliding credential used to
     * sign in.
     */
    @Subscribe
    public void onMergeCredentialEvent(MergeCredentialEvent mergeCredentialEvent) {
        if (credentialAlertDialog.isShowing()) {
            credentialAlertDialog.dismiss();
            credentialAlertDialog.cancel();
        }
        Call<Void> call = webServerService.call().logout(oneSignalId);

        webServerService.new CallExecutor<>(this, navigation, true, call)
                .enqueue(new WebServerService.RestCallback<Void>() {
                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                        signInWithCredential(authCredential);
                    }
                });
    }

    /**
     * Only EMAIL builds a credential here, from authManager's email and password. Google
     * credentials reach reAuthenticateUser through onActivityResult instead.
     */
    @Subscribe
    public void onReAuthenticationEvent(ReAuthenticationEvent reAuthenticationEvent) {
        mainProgressBar.setVisibility(View.VISIBLE);
        switch (reAuthenticationEvent.getProvider()) {
            case EMAIL:
                AuthCredential authCredentialFirebase = EmailAuthProvider.getCredential(authManager.getEmail(), authManager.getPassword());
                reAuthenticateUser(authCredentialFirebase);
                return;
            default:
                break;
        }
    }

    /**
     * Records the user's consent and replays the sign-in. onSignInEvent never reads its argument,
     * so passing null is fine, and with loseCurrentData now true it goes straight to signInUser.
     */
    @Subscribe
    public void onAccountAlreadyInUseAcceptEvent(AccountAlreadyInUseAcceptEvent accountAlreadyInUseAcceptEvent) {
        mainProgressBar.setVisibility(View.GONE);
        loseCurrentData = true;
        onSignInEvent(null);

    }

    /**
     * Asks the server to log out this push id. Local Firebase and token state is wiped in
     * resetData only after the call succeeds.
     */
    public void logout() {
        FirebaseAuth.getInstance();

        Call<Void> call = webServerService.call().logout(oneSignalId);

        webServerService.new CallExecutor<>(this, navigation, true, call)
                .enqueue(new WebServerService.RestCallback<Void>() {
                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                        resetData();
                    }
                });
    }

    /**
     * Signs out of Firebase, clears both stored tokens, resets screen selections and roles, then
     * opens onboarding.
     */
    public void resetData() {
        FirebaseAuth.getInstance().signOut();
        // Retry clearing the stored tokens up to 10 times
        int timeout = 0;
        // Each setter reports success as a boolean. The loop calls it at most 11 times: timeout
        // goes 0→10 on ten failures, and the eleventh failure stops the loop with timeout equal to
        // 10.
        while (!app.getSettings().setFirebaseToken(null, null) && timeout != 10) {
            timeout++;
        }

        timeout = 0;
        while (!app.getSettings().setAuthToken(null) && timeout != 10) {
            timeout++;
        }
        // The selected main tab returns to index 0 and the stored practice screen is cleared, so
        // the next user starts from defaults.
        app.getSettings().setMainScreenSelectedTab(0);
        app.getSettings().setPracticeScreenId(null);
        roleManager.reset();
        // NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so back
        // cannot return to signed-in screens.
        OnBoardingActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
    }
}
