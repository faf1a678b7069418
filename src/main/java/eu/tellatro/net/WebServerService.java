/*
 * Builds the HTTP stack shared by all REST calls and runs each Retrofit Call through a
 * CallExecutor that reports analytics, delivers results to a RestCallback and shows blocking error
 * dialogs. init() must run before call(), because it builds the gson and client that call() hands
 * to Retrofit; WebServerService_ does this once. A failed call leaves its executor registered on
 * the default EventBus, where NetworkErrorRetryEvent re-sends a clone of the call and
 * OpenContactSupportEvent abandons it. centralErrorMessageEnabled is shared by all executors of
 * this service, and turning it off suppresses the dialog only for the next failure, since that
 * failure turns it back on.
 */
package eu.tellatro.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.test.espresso.IdlingRegistry;
import androidx.test.espresso.IdlingResource;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.espresso.OkHttp3IdlingResource;

import eu.tellatro.ContactSupportActivity_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.diagnosis.event.NetworkErrorRetryEvent;
import eu.tellatro.diagnosis.event.OpenContactSupportEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.shared.AnalyticHelper;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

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

public class WebServerService {

    /**
     * Bundle keys and event name for the server_error analytics event built in
     * logServerErrorCustomEvent.
     */
    private static final String URL = "url";
    private static final String STATUS_CODE = "status_code";
    private static final String DESCRIPTION = "description";
    private static final String SERVER_ERROR = "server_error";

    /**
     * Only exactly 200 counts as success; any other code, including 201 or 204, goes to the error
     * branch, and 418 is handled apart as a request to reload the game state.
     */
    private static final int SUCCESS_CODE = 200;
    private static final int TEAPOT_CODE = 418;

    /**
     * Both are set by WebServerService_.init_() before init() runs.
     */
    CoreApplication app;
    Context context;

    private RESTWebService service;
    private Gson gson;
    /**
     * Static, so this builder and the interceptors added to it are shared by every instance of the
     * class; reads and connects time out after 60 seconds.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);
    private OkHttpClient client;

    /**
     * One flag for all executors: disableCentralErrorMessage affects whichever call fails next,
     * not a particular call.
     */
    private boolean centralErrorMessageEnabled = true;
    /**
     * Registered with Espresso's IdlingRegistry in init() so UI tests wait until the client has no
     * requests in flight.
     */
    public IdlingResource resource;
    private FirebaseAnalytics firebaseAnalytics;

    void init() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Runs before the logging interceptor because it is added first, so the logged headers
        // already include these; with no Android id the request goes out unchanged, without
        // xAuthToken even when a token exists.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                if (app.getAndroidId() != null) {
                    Request.Builder requestBuilder = original.newBuilder()
                        .header("xAPIToken", app.getAndroidId())
                        .method(original.method(), original.body());
                    if (app.getAuthToken() != null) {
                        requestBuilder.addHeader("xAuthToken", app.getAuthToken());
                    }
                    requestBuilder.addHeader("apiLevel", "22.0");
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
                return chain.proceed(original);
            }
        });
        // Sets a process-wide system property, so it applies to more than this client.
        System.setProperty("http.keepAlive", "false");
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                HttpLoggingInterceptor.Logger.DEFAULT.log(redactPassword(message));
            }
        });
        // HEADERS logs request lines, URLs and headers but no bodies, so only the URL password and
        // the two header values below need hiding.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // keep credentials out of the request log
        loggingInterceptor.redactHeader("xAuthToken");
        loggingInterceptor.redactHeader("purchaseToken");
        // Shared with the Retrofit converter in call(), so every DTO Date field is read through
        // DateDeserializer.
        gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();
        // build() freezes the interceptor order: header interceptor first, logging second.
        client = httpClient.addInterceptor(loggingInterceptor).build();
        resource = OkHttp3IdlingResource.create("OkHttp", client);
        IdlingRegistry.getInstance().register(resource);
    }

    /**
     * Replaces the value of a password query parameter up to the next & or whitespace, e.g.
     * ?username=a&password=secret&x=1 becomes ?username=a&password=██&x=1; null passes through as
     * null.
     */
    private static String redactPassword(String text) {
        return text == null ? null : text.replaceAll("([?&]password=)[^&\\s]*", "$1██");
    }

    /**
     * Builds a new Retrofit each time and reads app.getApiUrl() anew, so a changed base URL
     * applies to the next call; gson and client are null until init() has run.
     */
    public RESTWebService call() {
        Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(app.getApiUrl())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client);
        Retrofit retrofit = builder.build();
        service = retrofit.create(RESTWebService.class);
        return service;
    }

    public void disableCentralErrorMessage() {
        centralErrorMessageEnabled = false;
    }

    public void enableCentralErrorMessage() {
        centralErrorMessageEnabled = true;
    }

    /**
     * One executor per Call: the constructor registers it on the EventBus, and it unregisters
     * after success, after a 418 reload, when the dialog is suppressed, when the activity is
     * inactive or when support is opened, but stays registered while an error dialog waits for a
     * retry.
     */
    public class CallExecutor<E> {
        protected Activity activity;
        protected NavigationModule navigation;
        protected Call<E> call;
        /**
         * The Retrofit callback to re-enqueue on retry; it stays null until a show*Error method
         * stores it, which is how the retry handler tells that a dialog was shown.
         */
        protected Callback<E> callback;
        /**
         * Set for calls typed Call<Void>, whose body is always null; without it a 200 with no body
         * is reported as a server error.
         */
        protected boolean emptyBodyExpected;
        /**
         * Number of retries since the last success or support request; shown in the server-error
         * dialog and used by retry() to choose the delay.
         */
        private int tryCount;
        private AlertDialog alertDialog;

        public CallExecutor(Activity activity, NavigationModule navigation, boolean emptyBodyExpected, Call<E> call) {
            this.call = call;
            this.activity = activity;
            this.navigation = navigation;
            this.emptyBodyExpected = emptyBodyExpected;
            EventBus.getDefault().register(this);
        }

        /**
         * Returns the original Call so the caller can cancel it, while retries enqueue clones,
         * since a Retrofit Call can run only once.
         */
        public Call<E> enqueue(final RestCallback<E> callback) {
            call.enqueue(new Callback<E>() {
                @Override
                public void onResponse(Call<E> call, retrofit2.Response<E> response) {
                    logServerCustomEvent(call, response);
                    // On 418 the RestCallback receives neither onSuccess nor onCustomError; the
                    // reloaded game state decides what happens next.
                    if (response.code() == TEAPOT_CODE) {
                        teapotHandling(call, this);
                    } else if (response.code() == SUCCESS_CODE) {
                        if (response.body() == null && !emptyBodyExpected) {
                            if (centralErrorMessageEnabled) {
                                // Passes this anonymous callback so a retry re-enqueues the clone
                                // with the same handling, and the RestCallback gets onCustomError
                                // again on each failed attempt.
                                showServerError(call, new RuntimeException(), this, DiagnosisDialogView.DialogMode.SERVER_ERROR);
                            } else {
                                handleCentralErrorMessageHide();
                            }
                            if(callback != null) {
                                callback.onCustomError(call, new RuntimeException());
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(call, response);
                            }
                            tryCount = 0;
                            // Unregistering ends the executor's life, so later retry events are no
                            // longer delivered to it.
                            EventBus.getDefault().unregister(CallExecutor.this);
                        }
                    } else {
                        // Any other status, e.g. 500 or 404, is reported in server_error with that
                        // code and an empty description before the dialog is shown.
                        logServerErrorCustomEvent(call, response, null);
                        if (centralErrorMessageEnabled) {
                            showServerError(call, new RuntimeException(), this, DiagnosisDialogView.DialogMode.SERVER_ERROR);
                        } else {
                            handleCentralErrorMessageHide();
                        }
                        if (callback != null) {
                            callback.onCustomError(call, new RuntimeException());
                        }
                    }
                }

                @Override
                public void onFailure(Call<E> call, Throwable t) {
                    // A transport failure has no response, so status_code is logged as 0 and the
                    // description is the exception message.
                    logServerErrorCustomEvent(call, null, t);
                    if (centralErrorMessageEnabled) {
                        showNetworkError(call, t, this, DiagnosisDialogView.DialogMode.NETWORK_ERROR_DIALOG);
                    } else {
                        handleCentralErrorMessageHide();
                    }
                    if (callback != null) {
                        callback.onCustomError(call, t);
                    }
                }
            });

            return call;
        }

        /**
         * Crashlytics gets an Exception wrapping t, which is null for HTTP errors, and the
         * analytics URL is redacted before logging.
         */
        private void logServerErrorCustomEvent(Call<E> call, retrofit2.Response response, Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Server error: ", t));
            Bundle params = new Bundle();
            params.putString(URL, redactPassword(call.request().url().toString()));
            params.putInt(STATUS_CODE, response == null ? 0 : response.code());
            params.putString(DESCRIPTION, t == null ? "" : t.getMessage());
            firebaseAnalytics.logEvent(SERVER_ERROR, params);
        }

        /**
         * Example: POST to …/patient_api/answerQuestion?questionId=5&answerId=7 splits into
         * endpoint answerQuestion and bundle entries questionId=5 and answerId=7, giving the event
         * POST_answerQuestion; redaction happens before splitting, so no real password reaches the
         * bundle.
         */
        private void logServerCustomEvent(Call<E> call, retrofit2.Response response) {
            Bundle eventBundle = new Bundle();
            String string = redactPassword(call.request().url().toString());
            String[] split = string.split("/");
            String[] currentClassProperty = split[split.length - 1].split("\\?");
            String endpoint = currentClassProperty[0];

            if (currentClassProperty.length > 1) {
                String fullPath = currentClassProperty[1];
                String[] serverFilterElements = fullPath.split("&");
                for (String filter : serverFilterElements) {
                    try {
                        // A parameter without = throws and is skipped, a value holding a further =
                        // is cut at it, and values stay percent-encoded as they appear in the URL.
                        eventBundle.putString(filter.split("=")[0], filter.split("=")[1]);
                    } catch (Exception ignored) {}
                }
            }

            // analytics event names are limited to 40 characters
            endpoint = (call.request().method() + "_" + endpoint).replace("/", "");
            // Event names are cut to 40 characters, e.g. a 45-character name keeps only its first
            // 40.
            endpoint = endpoint.substring(0, Math.min(endpoint.length(), 40));
            eventBundle.putInt(STATUS_CODE, response == null ? 0 : response.code());
            AnalyticHelper.logAnalyticEvent(app, endpoint, eventBundle);
            // Matched without case, so POST_orderTest and POST_orderMultipleTests are also counted
            // as orderAnyTest.
            if (endpoint.toLowerCase().contains("order") && endpoint.toLowerCase().contains("test")) {
                AnalyticHelper.logAnalyticEvent(app, "orderAnyTest", eventBundle);
            }
            if (endpoint.toLowerCase().contains("submitdiagnosis") || endpoint.toLowerCase().contains("referal")) {
                AnalyticHelper.logAnalyticEvent(app, "submitDiagnosisOrReferral", eventBundle);
            }
        }

        /**
         * The activity must be a CoreActivity or the cast throws; if it is inactive no dialog is
         * shown and the executor unregisters, so that call can no longer be retried.
         */
        private void showNetworkError(Call<E> currentCall, Throwable t, Callback<E> callback, DiagnosisDialogView.DialogMode dialogMode) {
            if (((CoreActivity)activity).isActive()) {
                this.callback = callback;
                DiagnosisDialogView view = DiagnosisDialogView_.build(activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view.bind(dialogMode));
                builder.setCancelable(false);
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                EventBus.getDefault().unregister(this);
            }
        }

        private void showServerError(Call<E> currentCall, Throwable t, Callback<E> callback, DiagnosisDialogView.DialogMode dialogMode) {
            if (((CoreActivity)activity).isActive()) {
                this.callback = callback;
                DiagnosisDialogView view = DiagnosisDialogView_.build(activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Unlike the network dialog, the server-error view also gets tryCount.
                builder.setView(view.bind(dialogMode, tryCount));
                builder.setCancelable(false);
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                EventBus.getDefault().unregister(this);
            }
        }

        // reloads the game state and lets navigation handle it instead of the original call's result
        private void teapotHandling(final Call<E> currentCall, final Callback<E> callback) {
            // Uses a fresh service from call(); if the reload fails, the network dialog stores the
            // original callback, so a retry re-sends the original request, not the game-state
            // request.
            call().getGameState().enqueue(new Callback<GameStateDTO>() {
                @Override
                public void onResponse(Call<GameStateDTO> _call, retrofit2.Response<GameStateDTO> response) {
                    navigation.processGameState(activity, response.body());
                    EventBus.getDefault().unregister(CallExecutor.this);
                }

                @Override
                public void onFailure(Call<GameStateDTO> call, Throwable t) {
                    showNetworkError(currentCall, t, callback, DiagnosisDialogView.DialogMode.NETWORK_ERROR_DIALOG);
                }
            });
        }

        /**
         * Turning the flag back on limits a disable to one failure, and unregistering means this
         * failed call gets no retry.
         */
        private void handleCentralErrorMessageHide() {
            centralErrorMessageEnabled = true;
            EventBus.getDefault().unregister(this);
        }

        /**
         * Must run on a thread with a Looper, since new Handler() binds to the current thread's
         * Looper. Example: the first retry event makes tryCount 1 and re-sends at once; the second
         * makes it 2 and waits 45 seconds.
         */
        private void retry() {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }

            // after repeated failures, wait before retrying
            if (tryCount > 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clones because the original Call has already run.
                        call.clone().enqueue(callback);
                    }
                }, 45000);
            } else {
                call.clone().enqueue(callback);
            }
        }

        /**
         * Every registered executor receives each event, but only those that have shown a dialog,
         * and so have a stored callback, retry.
         */
        @Subscribe
        public void onNetworkErrorRetryEvent(NetworkErrorRetryEvent event) {
            if (callback == null) {
                return;
            }
            tryCount++;
            retry();
        }

        @Subscribe
        public void onOpemContactSupportEvent(OpenContactSupportEvent event) {
            tryCount = 0;
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
            // Starting support with a cleared task ends the current screens, and the call is
            // abandoned: no retry and no further callback.
            ContactSupportActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).screen("onOpemContactSupportEvent").start();
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * onSuccess must be implemented; onCustomError does nothing unless overridden and receives
     * either the transport Throwable or a message-less RuntimeException for server errors and
     * unexpected empty bodies.
     */
    public static abstract class RestCallback<T> {
        public abstract void onSuccess(Call<T> call, retrofit2.Response<T> response);

        public void onCustomError(Call<T> call, Throwable t) {

        }
    }
}
