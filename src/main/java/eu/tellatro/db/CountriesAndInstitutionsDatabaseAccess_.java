/*
 * Supplies one shared CountriesAndInstitutionsDatabaseAccess whose inherited dependencies are
 * filled in after construction. getInstance_ builds it from the application context, so the super
 * constructor's init with the database name runs first. init_ then sets app, databaseManager and
 * context.
 */
package eu.tellatro.db;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountriesAndInstitutionsDatabaseAccess_
    extends CountriesAndInstitutionsDatabaseAccess
{

    private static CountriesAndInstitutionsDatabaseAccess_ instance_;
    private Context applicationContext;
    @SuppressWarnings("unused")
    private Object rootFragment;

    private CountriesAndInstitutionsDatabaseAccess_(Context context) {
        super(context);
        applicationContext = context;
    }

    private CountriesAndInstitutionsDatabaseAccess_(Context context, Object rootFragment) {
        super(context);
        this.applicationContext = context;
        this.rootFragment = rootFragment;
    }

    /**
     * Creates the instance on the first call only; later calls ignore the context they pass and
     * get the same object. The static notifier is cleared while the instance is built and the
     * previous one is restored afterwards.
     */
    public static CountriesAndInstitutionsDatabaseAccess_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CountriesAndInstitutionsDatabaseAccess_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Sets the inherited fields from other shared instances; context is the application context,
     * not whichever context the first caller passed.
     */
    private void init_() {
        app = CoreApplication_.getInstance();
        databaseManager = DatabaseManager_.getInstance_(applicationContext);
        context = applicationContext;
    }

}
