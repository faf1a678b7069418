/*
 * Keeps one lazily created service for the whole process. It is bound to the application context,
 * and init_ sets the application field before running the parent's init.
 */
package eu.tellatro.net;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadBalancerServerService_ extends LoadBalancerServerService {

    private Context context_;
    private Object rootFragment_;

    private static LoadBalancerServerService_ instance_;

    private LoadBalancerServerService_(Context context) {
        context_ = context;
    }

    private LoadBalancerServerService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LoadBalancerServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The static notifier is cleared while the instance is built, so no view listener
            // registers with it, and then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the activity that passed it in is not held
            // by the static singleton.
            instance_ = new LoadBalancerServerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = CoreApplication_.getInstance();
        init();
    }

}
