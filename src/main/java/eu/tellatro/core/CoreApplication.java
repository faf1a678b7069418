package eu.tellatro.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tellatro.patientapp.R;
import com.onesignal.OneSignal;

import eu.tellatro.net.LoadBalancerServerService;
import eu.tellatro.shared.model.ServerConfiguration;

import java.io.IOException;
import java.util.Date;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.solovyev.android.checkout.Billing;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Core extended Application class holding objects shared across the app.
 */
public class CoreApplication extends MultiDexApplication {
    private static final String TAG = CoreApplication.class.getSimpleName();

    /* The class responsible for contacting the Google Play Store billing client */
    private Billing billing;

	public Billing getBilling() {
        return billing;
    }

    /**
     * API level of the server interface the app uses
     */
    public static final String API_LEVEL_VERSIONSTRING = "22.0";
    /**
     * Sent as the interface level in both configuration requests.
     */
    public static int API_LEVEL = 22;

    /**
     * Whether the local databases are populated from the locally stored data
     * instead of from the server
     */
    public static final boolean DATABASES_FROM_LOCALE_STORE = false;

    /* The API endpoint of the mock server */
    public static final String API_ENDPOINT = "https://mock-api.example/";

    /**
     * The URL of the load balancer server. The system property tellatro.loadBalancer points it
     * elsewhere, e.g. at a stand-in server on this machine.
     */
    public static final String LOAD_BALANCER_ENDPOINT = System.getProperty("tellatro.loadBalancer", "https://loadbalancer.example");
    public static String LOAD_BALANCER_ENDPOINT_BACKUP = "https://loadbalancer-backup.example";

    /**
     * User authentication (Firebase)
     */
    protected FirebaseAuth mAuth;
    /**
     * The Retrofit service responsible for contacting the load balancer server
     */
    LoadBalancerServerService loadBalancerServerService;

    /**
     * Store last GET FEED time
     */
    public Date lastFeedFetchTime;


    /* Keep the serverConfiguration fetched during runtime from the server */
    protected ServerConfiguration serverConfiguration;

    /* Class responsible for handling various settings of the application */
    private Settings settings;

    /**
     * Initializes settings, billing, push notifications and image loading.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Init Settings (shared prefs) object
        settings = new Settings(this);

        // Init the Play Store billing
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // Read from resources only when Billing asks for the key.
                return getResources().getString(R.string.InAppBillingKey);
            }
        });

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        /* Init Fresco image loading */
        Fresco.initialize(this);
    }

    /**
     * Open the app's page in the Play Store, falling back to the browser if the Play Store is missing
     */
    public void openPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.tellatro.patientapp"));
            intent.setPackage("com.android.vending");
            // Required because the activity is started from the Application context, not from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.tellatro.patientapp"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public String getAndroidId() {
        // Per-device value; since Android 8 it also differs per signing key and user.
        return android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /*
        Set up the singleton serverConfiguration
     */
    public void setServerConfiguration(ServerConfiguration serverConfiguration){
        this.serverConfiguration = serverConfiguration;
    }

    /*
        Get the promised serverConfiguration, either the stored one or one fetched from the load balancer server
     */
    public Promise<ServerConfiguration, Exception, Object> getServerConfiguration(){
        // A new Deferred is made on every call. A held configuration resolves it at once;
        // otherwise it resolves later from the load balancer reply. A fetched configuration is not
        // stored here, so callers that want it reused must pass it to setServerConfiguration.
        final Deferred deferred = new DeferredObject<ServerConfiguration, Exception, Object>();
        if (serverConfiguration != null){
            deferred.resolve(serverConfiguration);
        }
        else    {
            // Runs asynchronously. API_LEVEL is sent so the load balancer can answer for this
            // interface level; both trailing flags are always true.
            loadBalancerServerService.call().getServerUrl(API_LEVEL, true, true).enqueue(new Callback<ServerConfiguration>() {
                @Override
                public void onResponse(Call<ServerConfiguration> call, Response<ServerConfiguration> response) {
                    // Retrofit gives a null body for a non-2xx status, so that case rejects with
                    // the status code instead of resolving with null.
                    if (response.body() != null) {
                        deferred.resolve(response.body());
                    } else {
                        deferred.reject(new Exception("Response body is null, response code: " + response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ServerConfiguration> call, Throwable t) {
                    deferred.reject(t);
                }
            });
        }
        return deferred.promise();
    }

    /**
     * Get the API url from the server configuration, fetching it if needed,
     * else fall back to the stored url
     *
     * @return The url accordingly on the configuration set
     */
    public String getApiUrl() {
        String result;

        // Order of preference: the held configuration, then a blocking fetch, then the URL saved
        // in Settings. The fetch is a synchronous network call, which Android refuses on the main
        // thread.
        if (serverConfiguration != null) {
            result = serverConfiguration.getUrl();
        } else {
            setupRestService();
            // Re-checked because a reply without a body stores null, leaving nothing to read.
            if (serverConfiguration != null) {
                result = serverConfiguration.getUrl();
            } else {
                result = getStoredApiUrl();
            }
        }

        return result;
    }

    /**
     * Synchronous method to synchronously get serverConfiguration
     * @return the ServerConfiguration object populated with url and other details
     * @throws IOException if there is problem with network
     */
    public ServerConfiguration fetchServerConfiguration() throws IOException {
        // Blocks the calling thread. A non-success HTTP status returns a null body rather than
        // throwing; IOException means a network failure.
        return loadBalancerServerService.call().getServerUrl(API_LEVEL, true, true).execute().body();
    }

    /**
     * Fetches the server configuration and stores it, logging to Crashlytics on failure.
     */
    public void setupRestService() {
        // Only IOException is caught. On that path the previous configuration is kept, while a
        // null body from the server overwrites it with null.
        try {
            ServerConfiguration config = fetchServerConfiguration();
            setServerConfiguration(config);
        } catch (IOException e) {
            e.printStackTrace();
            String logText = "Setup Rest Service failed: " + this.getClass() + " ex: " + e.getMessage();
            FirebaseCrashlytics.getInstance().log(logText);
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public String getFirebaseToken() {
        return settings.getFirebaseToken();
    }

    public String getAuthToken() {
        return settings.getAuthToken();
    }

    public String getStoredApiUrl() { return settings.getApiUrl(); }
}
