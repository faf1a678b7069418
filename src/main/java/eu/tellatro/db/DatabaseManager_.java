/*
 * Supplies the shared DatabaseManager and decides which thread its work runs on. getInstance_
 * builds it once from the application context, and init_ fills every dependency from other shared
 * instances before calling init, so the EventBus subscription starts only once the fields are set.
 * fetchServerConfiguration and downloadDb run on a background executor, and handleDatabaseError is
 * posted to the main thread.
 */
package eu.tellatro.db;

import android.content.Context;

import eu.tellatro.SplashActivity;
import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.LoadBalancerServerService_;
import eu.tellatro.shared.model.ServerConfiguration;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DatabaseManager_
    extends DatabaseManager
{

    private static DatabaseManager_ instance_;
    private Context applicationContext;
    @SuppressWarnings("unused")
    private Object rootFragment;

    private DatabaseManager_(Context context) {
        applicationContext = context;
    }

    private DatabaseManager_(Context context, Object rootFragment) {
        applicationContext = context;
        this.rootFragment = rootFragment;
    }

    /**
     * Built on the first call only; later calls return the same instance whatever context they
     * pass, and the static notifier is restored after construction.
     */
    public static DatabaseManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DatabaseManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = CoreApplication_.getInstance();
        loadBalancerServerService = LoadBalancerServerService_.getInstance_(applicationContext);
        databaseDownloader = DatabaseDownloader_.getInstance_(applicationContext);
        diagnosesDatabaseAccess = DiagnosesDatabaseAccess_.getInstance_(applicationContext);
        assetManager = AssetManager_.getInstance_(applicationContext);
        navigation = NavigationModule_.getInstance_(applicationContext);
        // This is the application context, which is why every activity the base class starts from
        // it adds FLAG_ACTIVITY_NEW_TASK.
        context = applicationContext;
        // Called last so that the EventBus registration sees a fully wired object.
        init();
    }

    @Override
    public void handleDatabaseError(final Exception e) {
        // Posts the base handling to the UI thread with no delay, so errors reported from a worker
        // thread still start the dialog from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DatabaseManager_.super.handleDatabaseError(e);
            }
        }, 0L);
    }

    @Override
    public void fetchServerConfiguration(final SplashActivity activity) {
        // Moves the network request, and the downloadDb it triggers, off the caller's thread. Any
        // Throwable goes to the default uncaught exception handler rather than being lost inside
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DatabaseManager_.super.fetchServerConfiguration(activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void downloadDb(final ServerConfiguration serverConfiguration, final SplashActivity activity) {
        // Downloads and asset fetches block on network I/O, so they run on the background
        // executor, with the same Throwable forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DatabaseManager_.super.downloadDb(serverConfiguration, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
