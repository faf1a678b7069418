/*
 * Decides where the user lands when the app starts. onCreate fixes the orientation and keeps the
 * launch intent and the OneSignal user id. init then starts a background dynamic-link lookup and
 * waits for the database manager to report ready before calling authenticate. The normal chain
 * runs authenticate, then authenticateToken, then fetchStatus, then navigateUserToProperScreen: it
 * refreshes the Firebase ID token, exchanges it for the server auth token, loads the game state
 * and hands it to NavigationModule. Dynamic links with known paths can jump into this chain or
 * replace it.
 */
package eu.tellatro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.tellatro.patientapp.AuthenticationActivity_;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule;
import com.tellatro.patientapp.authentication.model.AuthTokenDTO;
import com.tellatro.patientapp.authentication.model.FirebaseTokenDTO;
import com.onesignal.OneSignal;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.DeepLinkPath;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.db.DatabaseDownloader;
import eu.tellatro.db.DatabaseManager;
import eu.tellatro.db.DatabaseReadyListener;
import eu.tellatro.db.DiagnosesDatabaseAccess;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.LoadBalancerServerService;
import eu.tellatro.net.WebServerService;
import eu.tellatro.registration.enums.AuthenticationMode;
import eu.tellatro.shared.AnalyticHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends CoreActivity {
	private static final String TAG = "SplashActivity";
	
	/**
	 * Static, so the value is shared by every instance. While it is true,
	 * navigateUserToProperScreen does not navigate: it only clears the flag and finishes.
	 */
	public static boolean openlink = false;

	WebServerService webServerService;
	LoadBalancerServerService loadBalancerServerService;

	CoreApplication app;

	NavigationModule navigation;
	FirebaseRegistrationModule firebaseRegistrationModule;
	DatabaseManager databaseManager;
	DatabaseDownloader databaseDownloader;
	DiagnosesDatabaseAccess diagnosesDatabaseAccess;

	FrameLayout fragmentContainer;

	protected FirebaseAuth mAuth;
	/**
	 * Holds the latest launch intent. onNewIntent refreshes it, and its data URI selects deep-link
	 * navigation.
	 */
	protected Intent intent;
	/**
	 * Sent to the server as part of the login request in authenticateToken.
	 */
	protected String oneSignalId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate: On create has been called");
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
		intent = getIntent();
		// Read once per creation, so a later login reuses the id taken here.
		oneSignalId = OneSignal.getDeviceState().getUserId();

		//enable crashlytics collection
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
	}

	/**
	 * Runs after the layout is bound. The dynamic-link lookup starts at once, but authentication
	 * only starts when the database becomes ready.
	 */
	void init() {
		Log.d(TAG,"init: Splash init has been called");
		logEvent("splash_screen_open",null);

		printKeyHash();
		getSupportActionBar().hide();

		addDynamicLinkListener();

		// The database manager calls this listener back. This is the entry point of the normal
		// authentication chain.
		databaseManager.setDatabaseReadyListener(new DatabaseReadyListener() {
			@Override
			public void databaseReady() {
				logEvent("splash_screen_database_ready",null);
				authenticate();
			}
		});
	}

	/**
	 * There are three outcomes. If openlink is set, the flag is cleared before finish() so the
	 * next launch navigates normally. If the kept intent carries a data URI, that URI goes to
	 * processDeepLink. Otherwise the game state alone drives processGameState.
	 */
	protected void navigateUserToProperScreen(GameStateDTO gameState) {
		Log.d(TAG,"navigateUserToProperScreen: has been called");
		if(!openlink) {
			if (intent != null) {
				if (intent.getData() != null)
					navigation.processDeepLink(SplashActivity.this, gameState, intent.getData());
				else navigation.processGameState(SplashActivity.this, gameState);
			} else navigation.processGameState(SplashActivity.this, gameState);
		}
		else {
			openlink = false;
			finish();
		}
	}

	private void addDynamicLinkListener() {
		Log.d(TAG,"addDynamicLinkListener: has been called");
		// Tasks.await blocks, and it throws if called on the main thread, so the lookup runs on
		// the AsyncTask executor. It gives up after 5000 ms.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Task<PendingDynamicLinkData> pendingDynamicLinkDataTask = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
					PendingDynamicLinkData data = Tasks.await(pendingDynamicLinkDataTask, 5000, TimeUnit.MILLISECONDS);

					if(data != null) {
						logDynamicLink(data.getLink());

						String linkPath = data.getLink().getPath();
						// A null path becomes "" because a switch on a null String throws
						// NullPointerException. Any path not listed falls through to authenticate
						// below.
						switch (linkPath != null ? linkPath : "") {
							case DeepLinkPath.RELOGIN:
								authenticate();
								return;
							case DeepLinkPath.VERIFY_EMAIL:
								handleFirebaseDeeplink(data.getLink());
								return;
							// Password reset skips authentication and opens the authentication
							// screen. The flags clear the task, so the splash screen is not left
							// behind.
							case DeepLinkPath.PASSWORD_RESET:
								AuthenticationActivity_.intent(SplashActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
								return;
							case DeepLinkPath.EDIT_PROFILE_RELOGIN:
								handleFirebaseDeeplink(data.getLink());
								return;
						}
						authenticate();
					} else
						databaseManager.fetchServerConfiguration(SplashActivity.this);
				} catch (InterruptedException e) {
					FirebaseCrashlytics.getInstance().recordException(new Exception("getDynamicLink:interrupted", e));
					databaseManager.fetchServerConfiguration(SplashActivity.this);
				} catch (ExecutionException e) {
					FirebaseCrashlytics.getInstance().recordException(new Exception("getDynamicLink:executionException", e));
					databaseManager.fetchServerConfiguration(SplashActivity.this);
				} catch (TimeoutException e) {
					FirebaseCrashlytics.getInstance().recordException(new Exception("getDynamicLink:timeout", e));
					databaseManager.fetchServerConfiguration(SplashActivity.this);
				}
			}
		});
	}

	/**
	 * Log the dynamic link parameters we receive
	 *
	 * @param linkData - the parsed link data
	 */
	private void logDynamicLink(Uri linkData) {
		try {
			Bundle bundle = new Bundle();

			//add a string arg for each of the query string keys/values in the uri
			Set<String> queryParamNames = linkData.getQueryParameterNames();

			for (String key : queryParamNames) {
				try {
					bundle.putString(key, linkData.getQueryParameter(key));
				} catch (Exception e) { }
			}
			bundle.putString("urlPath", linkData.getPath() != null ? linkData.getPath().replace("/","") : "empty");

			logEvent("dynamic_link_manual", bundle);
		} catch (Exception e) { }
	}

	/**
	 * If no app auth token is stored, the user goes to onboarding. If a Firebase user exists, its
	 * ID token is force-refreshed (getIdToken(true)). Otherwise the user goes to the
	 * authentication screen. Every route clears the task.
	 */
	private void authenticate() {
		Log.d(TAG,"authenticate: has been called");
		mAuth = FirebaseAuth.getInstance();

		if (app.getAuthToken() == null) {
			OnBoardingActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
		} else if (mAuth.getCurrentUser() != null) {
			mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
				@Override
				public void onComplete(Task<GetTokenResult> task) {
					if (task.isSuccessful()) {
						// The token and uid are stored before authenticateToken runs, because that
						// method reads app.getFirebaseToken() for its login request.
						app.getSettings().setFirebaseToken(task.getResult().getToken(), mAuth.getUid());
						authenticateToken();
					} else {
						Log.d(TAG, "Firebase getCurrentUser: failed", task.getException());

						try {
							// Rethrowing lets the catch clauses route by exception type. An
							// invalid user is sent to re-authenticate in the password-change mode.
							// Any other failure shows its message in a toast and opens the plain
							// authentication screen.
							throw task.getException();
						} catch (FirebaseAuthInvalidUserException e) {
							AuthenticationActivity_.intent(SplashActivity.this)
									.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
									.mode(AuthenticationMode.RE_AUTHENTICATE_DUE_PASSWORD_CHANGE)
									.start();
						} catch (Exception e) {
							Toast.makeText(SplashActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
							AuthenticationActivity_.intent(SplashActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
						}
					}
				}
			});
		} else {
			AuthenticationActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
		}
	}

	/**
	 * Logs in with the OneSignal id and the Firebase token. Only the success callback is handled
	 * here. It triggers email verification according to the response flag, stores the returned
	 * auth token, and tags OneSignal with the Firebase uid. It also updates analytics user
	 * properties when they are present, then continues to fetchStatus.
	 */
	void authenticateToken() {
		Log.d(TAG,"authenticateToken: has been called");
		Call<AuthTokenDTO> authToken = webServerService.call().login(oneSignalId, new FirebaseTokenDTO(app.getFirebaseToken()));

		webServerService.new CallExecutor<>(this, navigation, false, authToken).enqueue(new WebServerService.RestCallback<AuthTokenDTO>() {
			@Override
			public void onSuccess(Call<AuthTokenDTO> call, Response<AuthTokenDTO> response) {
				firebaseRegistrationModule.sendEmailVerification(SplashActivity.this, response.body().isEmailToVerify());
				app.getSettings().setAuthToken(response.body().getxAuthToken());
				OneSignal.sendTag("user_id", mAuth.getCurrentUser().getUid()); //set tag for user_id

				if(response.body().getUserProperties() != null) {
					AnalyticHelper.updateUserProperties(app, response.body().getUserProperties());
				}
				fetchStatus();
			}
		});
	}

	/**
	 * Last step of the chain. It loads the game state and navigates only if the database manager
	 * reports no error.
	 */
	void fetchStatus() {
		Log.d(TAG,"fetchStatus: has been called");
		Call<GameStateDTO> gameState = webServerService.call().getGameState();
		webServerService.new CallExecutor<>(this, navigation, false, gameState).enqueue(new WebServerService.RestCallback<GameStateDTO>() {
			@Override
			public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
				if(!databaseManager.isErrorWithDatabase())
					navigateUserToProperScreen(response.body());
			}
		});
	}

	/**
	 * Makes the same game-state request as fetchStatus. The difference is that the link URI from
	 * the dynamic link is routed, not the intent data.
	 */
	void handleFirebaseDeeplink(final Uri deepLink) {
		Log.d(TAG,"fetchStatus: has been called");
		Call<GameStateDTO> gameState = webServerService.call().getGameState();
		webServerService.new CallExecutor<>(this, navigation, false, gameState).enqueue(new WebServerService.RestCallback<GameStateDTO>() {
			@Override
			public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
				if(!databaseManager.isErrorWithDatabase())
					navigation.processDeepLink(SplashActivity.this, response.body(), deepLink);
			}
		});
	}

	/**
	 * Logs a Base64 digest of each signing certificate of the package. "SHA" selects SHA-1, and
	 * flag 0 is Base64.DEFAULT. Any failure is logged and ignored.
	 */
	protected void printKeyHash() {
		Log.d(TAG,"printKeyHash: has been called");
		// Print out the key hash of each signing certificate
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.tellatro.patientapp",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("hash key", new String(Base64.encode(md.digest(), 0)));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			setIntent(intent);
			Log.d(TAG,"onNewIntent: has been called. New intent: "+intent.toString());
		this.intent=getIntent();
	}

	/**
	 * Log an event to analytics, with optional parameters
	 *
	 * @param eventName - the name of the event to log
	 * @param params - optional parameters to attach to the log event
	 */
	private void logEvent(String eventName, Bundle params) {
		AnalyticHelper.logAnalyticEvent(this, eventName, params != null ? params : new Bundle());
	}
}
