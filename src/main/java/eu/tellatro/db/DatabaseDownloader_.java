/*
 * Supplies one shared DatabaseDownloader built from the application context. The downloader has no
 * fields to fill in, so its setup step is empty.
 */
package eu.tellatro.db;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DatabaseDownloader_
    extends DatabaseDownloader
{

    private static DatabaseDownloader_ instance_;
    private Context applicationContext;
    @SuppressWarnings("unused")
    private Object rootFragment;

    private DatabaseDownloader_(Context context) {
        this.applicationContext = context;
    }

    private DatabaseDownloader_(Context context, Object rootFragment) {
        this.applicationContext = context;
        this.rootFragment = rootFragment;
    }

    /**
     * Builds the instance on the first call only, clearing the static notifier during construction
     * and restoring it afterwards. Later calls return the same object whatever context they pass.
     */
    public static DatabaseDownloader_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DatabaseDownloader_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
