package com.google.firebase.iid;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID. The served library needs an initialised FirebaseApp and asks
 * Google's servers for the push token, which this machine may not reach. Here the instance id and
 * the FCM registration token are random ids made once per process, and each request is logged under
 * the tag "FirebaseInstanceId". Tasks are completed ones from play-services-tasks.
 */
public class FirebaseInstanceId {
    private static final String TAG = "FirebaseInstanceId";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final InstanceIdResult RESULT = new InstanceIdResult(
            UUID.randomUUID().toString().replace("-", "").substring(0, 22), "standin-fcm-" + UUID.randomUUID());

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Log.i(TAG, "instance id " + RESULT.getId() + ", token " + RESULT.getToken());
        return Tasks.forResult(RESULT);
    }
}
