package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Dynamic Links, which no registry here serves. An intent carries a dynamic
 * link when its data URI's host ends with "page.link"; the link is then the URI's "link" query
 * parameter (https://app.page.link/?link=https://host/relogin). Otherwise the task yields null.
 */
public class FirebaseDynamicLinks {
    private static final String TAG = "DynamicLinks";
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null || data.getHost() == null || !data.getHost().endsWith("page.link")
                || data.getQueryParameter("link") == null) {
            return Tasks.forResult(null);
        }
        Uri link = Uri.parse(data.getQueryParameter("link"));
        Log.i(TAG, "dynamic link " + link);
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }
}
