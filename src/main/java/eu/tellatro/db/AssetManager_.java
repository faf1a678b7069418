/*
 * Supplies one shared AssetManager per process, built on the application context, and sets its app
 * field before returning it; the view-change notifier is cleared during construction and restored
 * after.
 */
package eu.tellatro.db;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AssetManager_
    extends AssetManager
{

    private Context context_;
    private Object rootFragment_;
    private static AssetManager_ instance_;

    private AssetManager_(Context context) {
        context_ = context;
    }

    private AssetManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AssetManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AssetManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Every AssetManager method reads Settings through app, so it must be set here before the
        // instance is returned.
        app = CoreApplication_.getInstance();
    }

}
