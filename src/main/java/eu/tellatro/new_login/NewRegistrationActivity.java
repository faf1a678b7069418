/*
 * Activity for creating an account with email and password, or signing in with a Firebase
 * credential, then logging into the backend. init shows a spinner while the registration text
 * loads, sets up FirebaseAuth and the Google API client, and reads the OneSignal user id. Both
 * sign-up paths follow the same chain: a Firebase operation, then a forced ID-token refresh,
 * storing that token in settings, and authenticateToken posting it with the OneSignal id. On
 * backend success the stored credentials are cleared and the role-choice screen opens. The
 * progress bar and sign-up button act as a busy lock that each failure branch releases.
 */
package eu.tellatro.new_login;

import android.app.Activity;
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
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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
import eu.tellatro.net.WebServerService;
import eu.tellatro.registration.controller.AuthenticationManager;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.StringResponseDTO;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Response;

public class NewRegistrationActivity extends CoreActivity {

    /**
     * Gives access to settings, where the Firebase and auth tokens are written, and to
     * getFirebaseToken, which authenticateToken reads.
     */
    CoreApplication app;

    protected static final String TAG = NewRegistrationActivity.class.getSimpleName();

    //firebase auth object
    protected FirebaseAuth mAuth;

    protected AuthCredential authCredential;
    protected WebServerService webServerService;
    protected AuthenticationManager authManager;
    protected NavigationModule navigation;

    protected GoogleApiClient mGoogleApiClient;

    protected ProgressBar mainProgressBar;

    /**
     * Filled once in init and sent with every backend login, so init must have run before
     * authenticateToken.
     */
    protected String oneSignalId;

    protected EditText emailEditText;
    protected EditText passwordEditText;
    protected EditText passwordAgainEditText;
    protected TextView loginText;

    protected CircularProgressView rootProgressBar;
    protected ScrollView root;


    /**
     * Disabled while a sign-up or sign-in request is running, and re-enabled on each completion or
     * failure path below.
     */
    FancyButton singUpButton;


    protected boolean triedAgainGoogleLogIn;

    /******************************
     * Firebase registration module
     */
    protected FirebaseRegistrationModule firebaseRegistrationModule;

    protected static final int RC_SIGN_IN = 1;

    protected static final int GOOGLE_INTERNAL_ERROR_CODE = 8;

    /**
     * Only the password fields are checked here. Email format is left to Firebase, whose rejection
     * is reported here or in singUpUser.
     */
    protected void singUpButtonClicked() {
        // An empty password stops here with the empty-fields toast; the email field is not checked
        // for emptiness at this point.
        if (passwordEditText.getText() != null && !passwordEditText.getText().toString().isEmpty()) {
            // compareTo returning 0 means exact, case-sensitive equality: "Secret1" against
            // "secret1" gives the mismatch toast.
            if (passwordEditText.getText().toString().compareTo(passwordAgainEditText.getText().toString()) == 0) {
                // The credentials are kept in authManager and read back for the call.
                // authManager.clear() in authenticateToken wipes them after the backend accepts
                // the token.
                authManager.setEmail(emailEditText.getText().toString());
                authManager.setPassword(passwordEditText.getText().toString());

                // Locks the UI before the asynchronous request starts. From here on, every outcome
                // must hide the bar and re-enable the button.
                mainProgressBar.setVisibility(View.VISIBLE);
                singUpButton.setEnabled(false);

                try {
                    singUpUser(authManager.getEmail(), authManager.getPassword());
                } catch (IllegalArgumentException e) {
                    Toast.makeText(this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                    mainProgressBar.setVisibility(View.GONE);
                    singUpButton.setEnabled(true);
                }

            } else {
                // The UI was not locked on this branch, so nothing needs to be reset.
                Toast.makeText(this, getResources().getString(R.string.Password_not_the_same), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(
                    this,
                    getResources().getString(R.string.Contact_support_empty_fields_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void handleThermsOfServiceClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // The target URL comes from a string resource and is opened by whichever app handles
        // ACTION_VIEW for it.
        browserIntent.setData(Uri.parse(getResources().getString(R.string.SignUp_informationText_preThermsOfService_url)));
        startActivity(browserIntent);
    }

    protected void handlePrivacyPolicyClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getResources().getString(R.string.SignUp_informationText_privacyPolicy_url)));
        startActivity(browserIntent);
    }

    protected void getRegistrationText() {
        Call<StringResponseDTO> call = webServerService.call().getRegistrationText();
        // Queued asynchronously through the web service's executor; the false flag is passed to
        // CallExecutor as given.
        webServerService.new CallExecutor<StringResponseDTO>(this, navigation, false, call)
                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
            @Override
            public void onSuccess(Call<StringResponseDTO> call,
                                  Response<StringResponseDTO> response) {

                // A missing body, a missing response or an empty string all fall through to an
                // empty label. Both branches hide the spinner and reveal the content.
                if (response.body() != null &&
                        response.body().getResponse() != null &&
                        !response.body().getResponse().isEmpty()) {
                    loginText.setText(response.body().getResponse());
                    rootProgressBar.setVisibility(View.GONE);
                    root.setVisibility(View.VISIBLE);
                } else {
                    loginText.setText("");
                    rootProgressBar.setVisibility(View.GONE);
                    root.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCustomError(Call<StringResponseDTO> call, Throwable t) {
                // The error path only delegates to the base callback and changes none of this
                // screen's views.
                super.onCustomError(call, t);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlocks the UI for any returned result, whatever the request code, before the base class
        // handles the result.
        mainProgressBar.setVisibility(View.GONE);
        singUpButton.setEnabled(true);
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void init() {
        // Touches rootProgressBar and root, so the views must be bound before init is called. The
        // content stays hidden until getRegistrationText answers.
        rootProgressBar.setVisibility(View.VISIBLE);
        root.setVisibility(View.GONE);

        // Returns immediately; the registration text and the reveal of the screen arrive later in
        // the callback.
        getRegistrationText();
        //initializing firebase auth object
        mAuth = FirebaseAuth.getInstance();

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // A connection failure is shown only as a toast.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(NewRegistrationActivity.this, "Something wrong", Toast.LENGTH_SHORT).show();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Read once per init; a later change to the OneSignal id is not picked up until init runs
        // again.
        oneSignalId = OneSignal.getDeviceState().getUserId();
    }

    protected void singUpUser(String email, String password) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (task.isSuccessful()) {
                            Log.w(TAG, "signInWithEmail:success", task.getException());
                            //clean token
                            app.getSettings().setFirebaseToken(null, null);
                            // Insert firebase token
                            task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    // A token failure only logs and unlocks the UI; no message is
                                    // shown to the user.
                                    if (!task.isSuccessful()) {
                                        Log.w(TAG, "getIdToken:failed", task.getException());
                                        mainProgressBar.setVisibility(View.GONE);
                                        singUpButton.setEnabled(true);
                                        return;
                                    }
                                    // Token and Firebase uid are saved together, and
                                    // authenticateToken reads the token back through app.
                                    app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                                    // true selects the new-account path: verification email,
                                    // OneSignal tag and role choice.
                                    authenticateToken(true);
                                }
                            });
                        } else {
                            Log.w(TAG, "signInWithEmail:failed", task.getException());
                            try {
                                // Rethrowing the task's exception lets the catch clauses dispatch
                                // on its type. FirebaseAuthWeakPasswordException must be caught
                                // before its parent FirebaseAuthInvalidCredentialsException.
                                throw task.getException();
                            } catch (FirebaseAuthInvalidUserException e) {
                                Toast.makeText(NewRegistrationActivity.this, getResources().getString(R.string.Invalid_user_message), Toast.LENGTH_SHORT).show();

                            } catch (FirebaseAuthWeakPasswordException e) {
                                Toast.makeText(NewRegistrationActivity.this, getResources().getString(R.string.Weak_password_message), Toast.LENGTH_SHORT).show();
                            } catch (FirebaseAuthInvalidCredentialsException e) { // wrong Email and/or password
                                Toast.makeText(NewRegistrationActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                // Any other failure shows the exception's raw message.
                                Toast.makeText(NewRegistrationActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            // Runs after whichever toast was shown, unlocking the UI for every
                            // failure type.
                            mainProgressBar.setVisibility(View.GONE);
                            singUpButton.setEnabled(true);
                        }
                    }
                });
    }

    void authenticateToken(boolean processGameState) {
        // Sends the OneSignal id together with the Firebase token saved by the sign-up or sign-in
        // listener; both must be set before this call.
        Call<AuthTokenDTO> call = webServerService.call().login(
                oneSignalId,
                new FirebaseTokenDTO(app.getFirebaseToken())
        );

        webServerService.new CallExecutor<AuthTokenDTO>(this, navigation, false, call)
                .enqueue(new WebServerService.RestCallback<AuthTokenDTO>() {
            @Override
            public void onSuccess(Call<AuthTokenDTO> call, Response<AuthTokenDTO> response) {
                authManager.clear();
                // The backend's auth token replaces the Firebase token as the credential for later
                // web calls.
                app.getSettings().setAuthToken(response.body().getxAuthToken());

                // User properties go to analytics only when the backend returns them.
                if (response.body().getUserProperties() != null) {
                    AnalyticHelper.updateUserProperties(app, response.body().getUserProperties());

                }

                // true: send the verification email (flag from the response), tag OneSignal with
                // the Firebase uid and open role choice. false: finish with RESULT_OK so the
                // launching screen continues.
                if (processGameState) {
                    firebaseRegistrationModule.sendEmailVerification(NewRegistrationActivity.this, response.body().isEmailToVerify());
                    OneSignal.sendTag("user_id", mAuth.getCurrentUser().getUid());
                    mainProgressBar.setVisibility(View.GONE);
                    singUpButton.setEnabled(true);
                    openChooseRoleActivity();

                } else {
                    mainProgressBar.setVisibility(View.GONE);
                    singUpButton.setEnabled(true);

                    setResult(Activity.RESULT_OK);
                    finish();
                }

            }

            @Override
            public void onCustomError(Call<AuthTokenDTO> call, Throwable t) {
                // Base handling runs first, then the UI lock is released so the user can retry.
                super.onCustomError(call, t);
                mainProgressBar.setVisibility(View.GONE);
                singUpButton.setEnabled(true);
            }
        });
    }

    protected void signInWithCredential(AuthCredential credential) {
        authCredential = credential;

        // Passing this activity scopes the listener to it, so it is removed when the activity
        // stops. The nested token listener below is not scoped this way.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Insert firebase token
                    task.getResult().getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getIdToken:failed", task.getException());
                                mainProgressBar.setVisibility(View.GONE);
                                singUpButton.setEnabled(true);
                                return;
                            }
                            // Same as the sign-up path: store the token and uid, then log into the
                            // backend on the new-account path.
                            app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
                            authenticateToken(true);
                        }
                    });

                } else {
                    Log.w(TAG, "signInWithCredential:failed", task.getException());
                    try {
                        // Same type dispatch as in singUpUser; the catch order follows the
                        // exception class hierarchy.
                        throw task.getException();
                    } catch (FirebaseAuthInvalidUserException e) {
                        Toast.makeText(NewRegistrationActivity.this, getResources().getString(R.string.Invalid_user_message), Toast.LENGTH_SHORT).show();

                    } catch (FirebaseAuthWeakPasswordException e) {
                        Toast.makeText(NewRegistrationActivity.this, getResources().getString(R.string.Weak_password_message), Toast.LENGTH_SHORT).show();
                    } catch (FirebaseAuthInvalidCredentialsException e) { // wrong Email and/or password
                        Toast.makeText(NewRegistrationActivity.this, getResources().getString(R.string.Invalid_email_or_password_message), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(NewRegistrationActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    mainProgressBar.setVisibility(View.GONE);
                    singUpButton.setEnabled(true);
                }
            }
        });
    }


    void openChooseRoleActivity() {
        // Starts role choice without finishing this activity, so it stays on the back stack.
        ChooseRoleActivity_.intent(this).start();
    }
}
