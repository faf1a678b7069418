/*
 * Single shared DiagnosesDatabaseAccess that fills in the inherited app, databaseManager and
 * context fields and moves prefetchDatabase off the calling thread. getInstance_ builds the
 * instance on its first call from the application context and returns the same object afterwards.
 */
package eu.tellatro.db;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.shared.DatabaseHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiagnosesDatabaseAccess_
    extends DiagnosesDatabaseAccess
{

    private Context context_;
    private Object rootFragment_;
    private static DiagnosesDatabaseAccess_ instance_;

    private DiagnosesDatabaseAccess_(Context context) {
        super(context);
        context_ = context;
    }

    private DiagnosesDatabaseAccess_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The current view-change notifier is set aside while the instance is built and put back
     * afterwards, so construction runs with no notifier installed; the application context is
     * used, so the shared instance keeps no Activity.
     */
    public static DiagnosesDatabaseAccess_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DiagnosesDatabaseAccess_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    private void init_() {
        this.app = CoreApplication_.getInstance();
        this.databaseManager = eu.tellatro.db.DatabaseManager_.getInstance_(context_);
        context = context_;
    }

    @Override
    public void prefetchDatabase(final DatabaseHandler callback) {
        // The superclass body runs as a BackgroundExecutor task, so this call returns at once; any
        // Throwable goes to the default uncaught-exception handler rather than to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DiagnosesDatabaseAccess_.super.prefetchDatabase(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
