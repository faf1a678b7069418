/*
 * Subclass of NavigationModule handed out as a single shared instance built on the application
 * context, with its webServerService field taken from WebServerService_ before first use.
 * processGameState and processDeepLink are scheduled on the UI thread, while fetchScoreForPatient
 * and finishPatient run on a background executor. In all four cases the task calls the parent's
 * version, so the caller returns before that work runs.
 */
package eu.tellatro.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationModule_
    extends NavigationModule
{

    /**
     * Created on the first getInstance_ call and returned for the rest of the process; the context
     * passed on later calls is ignored.
     */
    private static NavigationModule_ instance_;
    private Context context_;
    private Object rootFragment_;

    private NavigationModule_(Context context) {
        context_ = context;
    }

    private NavigationModule_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NavigationModule_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the instance is built and init_
            // runs, then restored, so the caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the shared instance holds no reference to the
            // activity that asked for it.
            instance_ = new NavigationModule_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        webServerService = WebServerService_.getInstance_(context_);
    }

    @Override
    public void processGameState(final Activity context, final GameStateDTO gameState) {
        // With zero delay, the parent's handling runs on the main thread as soon as it is reached,
        // so this entry point can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NavigationModule_.super.processGameState(context, gameState);
            }

        }, 0L);
    }

    @Override
    public void processDeepLink(final Activity activity, final GameStateDTO gameStateDTO, final Uri deepLink) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NavigationModule_.super.processDeepLink(activity, gameStateDTO, deepLink);
            }

        }, 0L);
    }

    @Override
    void fetchScoreForPatient(final Activity activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NavigationModule_.super.fetchScoreForPatient(activity);
                } catch (Throwable e) {
                    // A failure in the parent's work is handed to the default uncaught-exception
                    // handler, the same path an uncaught error on a plain thread takes.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void finishPatient(final Activity activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NavigationModule_.super.finishPatient(activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
