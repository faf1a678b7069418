/*
 * Supplies the one shared OnBoardingManager instance, fills its dependencies, and sends tooltip
 * interaction reports off the calling thread. getInstance_ creates the instance on first use from
 * the application context, so every caller shares one tooltip map and one current dialog. init_
 * assigns app, webServerService and navigation before calling init, which creates the map.
 */
package eu.tellatro.onboarding.controller;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnBoardingManager_
        extends OnBoardingManager {

    private Context context_;
    private Object rootFragment_;

    private static OnBoardingManager_ instance_;

    private OnBoardingManager_(Context context) {
        context_ = context;
    }

    private OnBoardingManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static OnBoardingManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is active while the manager is built, so its construction cannot
            // register with one belonging to a view being inflated; the previous notifier is
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the shared instance
            // does not hold on to an activity.
            instance_ = new OnBoardingManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
        navigation = NavigationModule_.getInstance_(context_);
        init();
    }

    @Override
    void interactTooltip(final String tooltipInstanceId, final String action, final Context context) {
        // Wraps the base call in a background task with an empty id, zero delay and empty serial,
        // so the caller returns at once; any exception is handed to the default uncaught exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OnBoardingManager_.super.interactTooltip(tooltipInstanceId, action, context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
