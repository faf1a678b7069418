package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for the Firebase Dynamic Links result: the deep link that {@link FirebaseDynamicLinks}
 * found in the intent.
 */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
