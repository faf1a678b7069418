/*
 * Sends analytics events to Firebase Analytics and writes each one to the verbose log. Errors from
 * the analytics call are reported to Crashlytics instead of being thrown to the caller.
 */
package eu.tellatro.shared;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.TreeMap;

public class AnalyticHelper {

    /**
     * Replaced on every logAnalyticEvent call with the instance for the given context.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void logAnalyticEvent(Context context, String eventName, @Nullable Bundle parameters) {
        // A null parameter bundle is replaced by an empty one, so logEvent always receives a
        // bundle.
        if (parameters == null) {
            parameters = new Bundle();
        }
        // Any exception from getInstance or logEvent is wrapped and recorded, so the caller never
        // sees it.
        try{
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName, parameters);
        }catch (Exception ex){
            Exception e = new Exception("Firebase Analytics logging error", ex);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Runs whether or not the Firebase call succeeded.
        Log.v("AnalyticHelper", "Event logged. \neventName " + eventName + "\nparamters: " + parameters);
    }

    public static void updateUserProperties(@NonNull Context context, @NonNull TreeMap<String, String> properties) {
        Bundle bundle = new Bundle();
        for (String key : properties.keySet()) {
            bundle.putString(key, properties.get(key));
        }
    }

}
