/*
 * Login screen that signs a user in with Firebase and exchanges the resulting ID token for the app
 * server's auth token. init hides the form behind a spinner until the login text arrives from the
 * server. Email/password and credential sign-in both request a fresh ID token and store it with
 * the Firebase uid in settings. They then call authenticateToken, which posts the token with the
 * OneSignal id and either loads the game state for navigation or finishes with RESULT_OK.
 * mainProgressBar is shown while a sign-in chain runs and is hidden on each path that ends it.
 */
package eu.tellatro.new_login;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.GetTokenResult;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule;
import com.tellatro.patientapp.authentication.model.AuthTokenDTO;
import com.tellatro.patientapp.authentication.model.FirebaseTokenDTO;
import com.onesignal.OneSignal;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.registration.enums.AuthenticationMode;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.StringResponseDTO;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@EActivity(com.tellatro.patientapp.R.layout.activity_new_login)
public class NewLoginActivity extends CoreActivity {

    protected static final String TAG = NewLoginActivity_.class.getSimpleName();
    protected static final int RC_SIGN_IN = 1;

    protected static final int GOOGLE_INTERNAL_ERROR_CODE = 8;

    @ViewById(R.id.rootProgressBar)
    protected CircularProgressView rootProgressBar;

    @ViewById(R.id.root)
    protected ScrollView root;

    @ViewById(R.id.loginText)
    protected TextView loginText;

    @ViewById(R.id.emailEditText)
    protected EditText emailEditText;
    @ViewById(R.id.passwordEditText)
    protected EditText passwordEditText;

    @ViewById(R.id.signInButton)
    protected FancyButton signInButton;

    @ViewById(R.id.mainProgressBar)
    protected ProgressBar mainProgressBar;

    @Bean
    protected NavigationModule navigation;

    @App
    CoreApplication app;

    @Bean
    protected FirebaseRegistrationModule firebaseRegistrationModule;

    @Bean
    protected WebServerService webServerService;

    /**
     * Last credential handed to signInWithCredential; it stays set after the sign-in completes.
     */
    protected AuthCredential authCredential;

    /**
     * Read once in init and sent with every server login in authenticateToken.
     */
    protected String oneSignalId;

    protected  GoogleApiClient mGoogleApiClient;
    protected FirebaseAuth mAuth;

    /**
     * Only reAuthenticateUser reads this. RE_AUTHENTICATE_DUE_PASSWORD_CHANGE leads to a full
     * login and navigation, while any other value, including this default, finishes the screen
     * with RESULT_OK.
     */
    protected AuthenticationMode mode = AuthenticationMode.LOG_IN;

    protected boolean triedAgainGoogleLogIn;

    @Bean
    protected AuthenticationManager authManager;

    /**
     * Runs once the views are bound. The form stays hidden until getLoginTextV2 answers, and mAuth
     * and oneSignalId are set here for the sign-in methods, which read them without checks.
     */
    @AfterViews
    public void init() {
        rootProgressBar.setVisibility(View.VISIBLE);
        root.setVisibility(View.GONE);

        getLoginTextV2();
        mAuth = FirebaseAuth.getInstance();

        oneSignalId = OneSignal.getDeviceState().getUserId();
    }

    /**
     * Fetches the text shown above the form. Both success branches hide the spinner and reveal the
     * form, so a missing body, a missing response or an empty string just leaves the label blank.
     */
    protected void getLoginTextV2() {
        webServerService.new CallExecutor<StringResponseDTO>(this, navigation, false, webServerService.call().getLoginTextV2())
                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
            @Override
            public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> result) {
                // Checked left to right, so getResponse is never called on a null body.
                if(result.body() == null || result.body().getResponse() == null || result.body().getResponse().isEmpty()) {
                    loginText.setText("");
                    rootProgressBar.setVisibility(View.GONE);
                    root.setVisibility(View.VISIBLE);
                    return;
                }
                loginText.setText(result.body().getResponse());
                rootProgressBar.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCustomError(Call<StringResponseDTO> call, Throwable t) {
                super.onCustomError(call, t);
            }
        });
    }

    /**
     * Validates before any network call: if either field is null or empty, a toast is shown and
     * the spinner never appears. Otherwise the values pass through authManager, which holds them
     * until authenticateToken clears it on success.
     */
    protected void signInButtonClicked() {
        if(emailEditText.getText() == null || emailEditText.getText().toString().isEmpty() ||
                passwordEditText.getText() == null || passwordEditText.getText().toString().isEmpty()) {
            Toast.makeText(NewLoginActivity.this, getResources().getString(com.tellatro.patientapp.R.string.Empty_email_or_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // Hidden again by whichever callback ends the chain; on full success that is fetchStatus.
        mainProgressBar.setVisibility(View.VISIBLE);

        authManager.setEmail(emailEditText.getText().toString());
        authManager.setPassword(passwordEditText.getText().toString());

        signInUser(authManager.getEmail(), authManager.getPassword());

    }

    /**
     * Needs only the email; the password field is not read.
     */
    protected void handleForgotPasswordClick() {
        if(emailEditText.getText() == null || emailEditText.getText().toString().isEmpty()) {
            Toast.makeText(NewLoginActivity.this, getResources().getString(com.tellatro.patientapp.R.string.Forgot_password_empty_email), Toast.LENGTH_SHORT).show();
            return;
        }

        authManager.setEmail(emailEditText.getText().toString());
        resetPassword(authManager.getEmail());
    }

    protected void handleThermsOfServiceClick() {
        // Opens the address from resources in whatever app handles ACTION_VIEW; this screen stays
        // open underneath.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.SignUp_informationText_preThermsOfService_url)));
        startActivity(browserIntent);
    }

    protected void handlePrivacyPolicyClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.SignUp_informationText_privacyPolicy_url)));
        startActivity(browserIntent);
    }

    /**
     * Takes the same path as any other credential; nothing on this path depends on where the
     * credential came from.
     */
    protected void handleFacebookAccessToken(AuthCredential facebookCredential) {
        signInWithCredential(facebookCredential);
    }

    /**
     * Email/password chain: Firebase sign-in, a forced ID token refresh, then
     * authenticateToken(true). Each failure hides the spinner; the token step logs its failure
     * instead of showing a toast.
     */
    protected void signInUser(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (task.isSuccessful()) {
                            Log.w(TAG, "signInWithEmail:success", task.getException());

                            // Clears the stored token and uid before the refresh, so a token from
                            // an earlier session is not left in place if the refresh fails.
                            app.getSettings().setFirebaseToken(null, null);

                            // true forces Firebase to issue a fresh token instead of returning a
                            // cached one.
                            task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (!task.isSuccessful()) {
                                        Log.w(TAG, "getIdToken:failed", task.getException());
                                        mainProgressBar.setVisibility(View.GONE);
                                        return;
                                    }
                                    app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                    authenticateToken(true);
                                }
                            });
                        } else {
                            Log.w(TAG, "signInWithEmail:failed", task.getException());

                            try {
                                // Rethrows the task's exception so the catch clauses can dispatch
                                // on its type. Order matters: FirebaseAuthWeakPasswordException
                                // extends FirebaseAuthInvalidCredentialsException, so it has to be
                                // caught first or its message would never show; any other
                                // exception falls through to its raw message.
                                throw task.getException();
                            } catch(FirebaseAuthInvalidUserException e) {
                                Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.Invalid_user_message), Toast.LENGTH_SHORT).show();
                            } catch(FirebaseAuthWeakPasswordException e) {
                                Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.Weak_password_message), Toast.LENGTH_SHORT).show();
                            } catch(FirebaseAuthInvalidCredentialsException e) {
                                Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(NewLoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            mainProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Posts the Firebase token held by the app and the OneSignal id to the server login. On
     * success it clears the credentials held in authManager, saves the returned auth token and
     * pushes any user properties to analytics. With goToNavigate true it continues into the app;
     * with false it hides the spinner and closes this screen with RESULT_OK for the caller.
     */
    void authenticateToken(final boolean goToNavigate) {
        webServerService.new CallExecutor<AuthTokenDTO>(this, navigation, false,
                webServerService.call().login(oneSignalId, new FirebaseTokenDTO(app.getFirebaseToken())))
                .enqueue(new WebServerService.RestCallback<AuthTokenDTO>() {

            @Override
            public void onSuccess(Call<AuthTokenDTO> call, Response<AuthTokenDTO> result) {
                authManager.clear();

                app.getSettings().setAuthToken(result.body().getxAuthToken());

                if(result.body().getUserProperties() != null) {
                    AnalyticHelper.updateUserProperties(app, result.body().getUserProperties());
                }

                if(goToNavigate) {
                    // Passes the server's isEmailToVerify flag; the module decides from it whether
                    // to send the verification email.
                    firebaseRegistrationModule.sendEmailVerification(NewLoginActivity.this, result.body().isEmailToVerify());
                    // Tags this device's OneSignal record with the Firebase uid under user_id.
                    OneSignal.sendTag("user_id", mAuth.getCurrentUser().getUid());
                    // Leaves the spinner up; fetchStatus hides it when the game state arrives or
                    // the call fails.
                    fetchStatus();
                } else {
                    mainProgressBar.setVisibility(View.GONE);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onCustomError(Call<AuthTokenDTO> call, Throwable t) {
                super.onCustomError(call, t);

                // Hides the spinner after the shared error handling, so the form can be used
                // again.
                mainProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the current game state and lets navigation choose the next screen from it, with this
     * activity as the starting point.
     */
    void fetchStatus() {

        webServerService.new CallExecutor<GameStateDTO>(this, navigation, false,
                webServerService.call().getGameState())
                .enqueue(new WebServerService.RestCallback<GameStateDTO>() {

            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> result) {
                mainProgressBar.setVisibility(View.GONE);

                navigation.processGameState(NewLoginActivity.this, result.body());
            }

            @Override
            public void onCustomError(Call<GameStateDTO> call, Throwable t) {
                super.onCustomError(call, t);

                mainProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Re-authenticates the signed-in user with the given credential. With no FirebaseAuth instance
     * or no current user it does nothing, and the spinner stays as it was. On success, mode
     * chooses between a token refresh followed by a full login, and a server login that finishes
     * the screen. Any failure hides the spinner; a failed re-authentication also shows the invalid
     * email or password message, whatever the exception was.
     */
    private void reAuthenticateUser(AuthCredential authCredential) {
        if(mAuth != null && mAuth.getCurrentUser() != null) {
            mAuth.getCurrentUser().reauthenticate(authCredential).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    if(task.isSuccessful()) {
                        if(mode.equals(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE)) {
                            mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if(task.isSuccessful()) {
                                        app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                        authenticateToken(true);
                                    } else {
                                        try {
                                            throw task.getException();
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mainProgressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            authenticateToken(false);
                        }
                    } else {
                        mainProgressBar.setVisibility(View.GONE);

                        try {
                            throw task.getException();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Credential sign-in chain. It matches signInUser except that the stored token is not cleared
     * before the refresh and the credential is first kept in authCredential.
     */
    protected void signInWithCredential(AuthCredential credential) {
        authCredential = credential;

        mAuth.signInWithCredential(authCredential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (!task.isSuccessful()) {
                                        Log.w(TAG, "getIdToken:failed", task.getException());
                                        mainProgressBar.setVisibility(View.GONE);
                                        return;
                                    }
                                    app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                    authenticateToken(true);
                                }
                            });
                        } else {
                            Log.w(TAG, "signInWithCredential:failed", task.getException());

                            // Same type dispatch and catch order as in signInUser.
                            try {
                                throw task.getException();
                            } catch(FirebaseAuthInvalidUserException e) {
                                Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.Invalid_user_message), Toast.LENGTH_SHORT).show();
                            } catch(FirebaseAuthWeakPasswordException e) {
                                Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.Weak_password_message), Toast.LENGTH_SHORT).show();
                            } catch(FirebaseAuthInvalidCredentialsException e) {
                                Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(NewLoginActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            mainProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Builds the link settings for the reset email. The continue URL and the iOS bundle id come
     * from string resources, and the Android package is this app's, with installIfNotAvailable
     * false and no minimum version.
     */
    protected void resetPassword(String email) {
        ActionCodeSettings actionCodeSettings =
                ActionCodeSettings.newBuilder()
                        .setUrl(getResources().getString(R.string.email_reset_url))
                        .setIOSBundleId(getResources().getString(R.string.ios_bundle_id))
                        .setAndroidPackageName(
                                getApplicationContext().getPackageName(), false, null)
                        .build();

        FirebaseAuth.getInstance().sendPasswordResetEmail(email, actionCodeSettings).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.Forgot_password_success), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
