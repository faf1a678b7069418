/*
 * Keeps one shared UserSpecializationsDatabaseAccess for the whole app. It is built on the first
 * getInstance_ call from that call's application context, and init_ then fills in the core
 * application, the database manager and the context. Later calls ignore their context argument and
 * return the same object.
 */
package eu.tellatro.db;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserSpecializationsDatabaseAccess_
    extends UserSpecializationsDatabaseAccess
{

    private static UserSpecializationsDatabaseAccess_ instance_;
    private Context context_;
    private Object rootFragment_;

    private UserSpecializationsDatabaseAccess_(Context context) {
        super(context);
        context_ = context;
    }

    private UserSpecializationsDatabaseAccess_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static UserSpecializationsDatabaseAccess_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier currently in place is swapped for null while the instance is built and
            // initialised, then put back, so creating the singleton leaves the caller's notifier
            // as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used rather than the caller's, so the long-lived instance
            // does not hold on to a shorter-lived context such as an activity.
            instance_ = new UserSpecializationsDatabaseAccess_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = CoreApplication_.getInstance();
        databaseManager = DatabaseManager_.getInstance_(context_);
        context = context_;
    }

}
