/*
 * Builds the Retrofit client for the load balancer and wraps calls so that failures show a retry
 * dialog. init adds an interceptor for the device-id token header and a body logger with
 * credential headers redacted. It then probes the primary endpoint on the calling thread, with
 * StrictMode relaxed, and falls back to the backup endpoint if the probe fails. app must be set
 * before init, because the probe uses it as its Context and the interceptor reads it on each
 * request. CallExecutor enqueues a call, shows the network error dialog on failure or an empty
 * body, and re-sends a copy of the call when a NetworkErrorRetryEvent arrives on the EventBus.
 */
package eu.tellatro.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.tellatro.AlertHandlerActivity_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.diagnosis.event.NetworkErrorRetryEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoadBalancerServerService {

    private LoadBalancerRESTWebService service;

    private static final int ERROR_NOT_FOUND = 404;
    /**
     * The builder is static and shared, so each call to init adds two more interceptors to it.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

    CoreApplication app;

    private StrictMode.ThreadPolicy oldThreadPolicy;

    void init() {
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // The token header is added only when the application has a device id. Otherwise
                // the request goes out unchanged.
                if (app.getAndroidId() != null) {
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("xAPIToken", app.getAndroidId())
                            .method(original.method(), original.body());
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
                return chain.proceed(original);
            }
        });
        // Process-wide setting that turns off keep-alive for HttpURLConnection, which the
        // reachability probe uses.
        System.setProperty("http.keepAlive", "false");
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials out of the request log
        logging.redactHeader("xAPIToken");
        logging.redactHeader("userSecret");
        logging.redactHeader("debugSecret");
        String serverUrl = CoreApplication.LOAD_BALANCER_ENDPOINT;
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();
        // The reachability check runs on the calling thread, which may be the main thread
        permitNetworkOperationOnMainThread();
        // The probe also fails when there is no active connected network, so with no network the
        // backup endpoint is chosen.
        if (!isServerReachable(app)) {
            Log.e("", serverUrl + " not reachable");
            serverUrl = CoreApplication.LOAD_BALANCER_ENDPOINT_BACKUP;
        }
        // Restores the policy saved by permitNetworkOperationOnMainThread, so the two calls must
        // stay paired, in that order, on the same thread.
        setOldThreadPolicy();
        // The logger is added after the token interceptor, so it logs the request with the header
        // already set, though redacted.
        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client);
        Retrofit retrofit = builder.build();
        service = retrofit.create(LoadBalancerRESTWebService.class);
    }

    public void permitNetworkOperationOnMainThread() {
        oldThreadPolicy = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public void setOldThreadPolicy() {
        StrictMode.setThreadPolicy(oldThreadPolicy);
    }

    /**
     * Returns true only when there is an active connected network and a request to the primary
     * endpoint answers HTTP 200 within the three-second connect and read timeouts. Any IOException
     * counts as unreachable.
     */
    public boolean isServerReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        HttpURLConnection connection = null;
        boolean value = false;

        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL(CoreApplication.LOAD_BALANCER_ENDPOINT);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);          // 3 s.
                connection.setReadTimeout(3000);             // 3 s.
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {     // the http connection is fine
                    value = true;
                }
            } catch (IOException e) {
                // Can ignore.
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return value;
    }

    /**
     * An inner class, so it can use the outer getCoreActivity. It registers itself on the EventBus
     * when built and unregisters after a response with a body, or when no dialog can be shown.
     */
    public class CallExecutor<E> {

        private NavigationModule navigation;
        private Activity activity;
        private Call<E> call;
        private AlertDialog alertDialog;
        private Callback<E> callback;

        public CallExecutor(Activity activity, NavigationModule navigationModule, Call<E> call) {
            this.activity = activity;
            this.navigation = navigationModule;
            this.call = call;
            EventBus.getDefault().register(this);
        }

        public Call<E> enqueue(final RestCallback<E> callback) {
            call.enqueue(new Callback<E>() {
                @Override
                public void onResponse(Call<E> call, retrofit2.Response<E> response) {
                    // A 404 opens the update dialog but does not stop the checks below. Retrofit
                    // gives a null body for non-2xx responses, so the error dialog and
                    // onCustomError follow as well.
                    if (response.code() == ERROR_NOT_FOUND) {
                        notFoundErrorHandling();
                    }
                    if (response.body() != null) {
                        if (callback != null) {
                            callback.onSuccess(call, response);
                        }
                        EventBus.getDefault().unregister(CallExecutor.this);
                    } else {
                        // Passing the anonymous callback stores it, so that a retry handles the
                        // next response in the same way.
                        showError(call, new RuntimeException(), this);
                        if (callback != null) {
                            callback.onCustomError(call, new RuntimeException());
                        }
                    }
                }

                @Override
                public void onFailure(Call<E> call, Throwable t) {
                    showError(call, t, this);
                    if (callback != null) {
                        callback.onCustomError(call, t);
                    }
                }
            });

            return call;
        }

        private void notFoundErrorHandling() {
            AlertHandlerActivity_.intent(activity).dialogMode(DiagnosisDialogView.DialogMode.UPDATE_DIALOG).start();
        }

        /**
         * The dialog is shown only when the activity is an active CoreActivity. Otherwise the
         * executor unregisters, and later retry events no longer reach it.
         */
        private void showError(Call<E> call, Throwable t, Callback<E> callback) {
            this.callback = callback;
            CoreActivity coreActivity = getCoreActivity(activity);
            if (coreActivity != null && coreActivity.isActive()) {
                DiagnosisDialogView dialogView = DiagnosisDialogView_.build(activity);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setView(dialogView.bind(DiagnosisDialogView.DialogMode.NETWORK_ERROR_DIALOG));
                // The dialog cannot be cancelled, so it is closed through a retry event.
                dialogBuilder.setCancelable(false);

                alertDialog = dialogBuilder.create();
                alertDialog.show();
            } else {
                EventBus.getDefault().unregister(this);
            }
        }

        private void retry() {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }

            // A Retrofit Call can be enqueued only once, so a clone is sent with the stored
            // callback.
            call.clone().enqueue(callback);
        }

        @Subscribe
        public void handleOnNetworkErrorRetryEvent(NetworkErrorRetryEvent event) {
            // callback is set only by showError, so a retry event that comes before any error is
            // ignored.
            if (callback == null) {
                return;
            }
            retry();
        }
    }

    public LoadBalancerRESTWebService call() {
        return service;
    }

    protected CoreActivity getCoreActivity(Activity activity) {
        if (activity instanceof CoreActivity) {
            return (CoreActivity) activity;
        } else {
            return null;
        }
    }

    /**
     * Subclasses must handle success. An empty body reaches onCustomError as a bare
     * RuntimeException, and the default onCustomError does nothing.
     */
    public static abstract class RestCallback<T> {

        public abstract void onSuccess(Call<T> call, retrofit2.Response<T> response);

        public void onCustomError(Call<T> call, Throwable t) {
        }

    }
}
