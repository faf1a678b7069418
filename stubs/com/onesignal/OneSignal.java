package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK, which no registry here serves: what the app hands it (app
 * id, tags) goes to the device log under the tag "OneSignal", and the device's user id is a random
 * id made once per process.
 */
public class OneSignal {
    private static final String TAG = "OneSignal";
    private static final OSDeviceState DEVICE_STATE = new OSDeviceState(UUID.randomUUID().toString());

    public static void initWithContext(Context context) {
        Log.i(TAG, "init with " + context.getPackageName());
    }

    public static void setAppId(String appId) {
        Log.i(TAG, "app id " + appId);
    }

    public static void sendTag(String key, String value) {
        Log.i(TAG, "tag " + key + "=" + value);
    }

    public static OSDeviceState getDeviceState() {
        return DEVICE_STATE;
    }
}
