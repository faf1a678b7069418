/*
 * Builds a new BaseDatabaseAccess on every getInstance_ call and fills app, databaseManager and
 * context from the given context; rebind swaps that context and refills the same fields.
 */
package eu.tellatro.db;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;

public final class BaseDatabaseAccess_
    extends BaseDatabaseAccess
{

    private Context context_;
    private Object rootFragment_;

    private BaseDatabaseAccess_(Context context) {
        context_ = context;
        init_();
    }

    private BaseDatabaseAccess_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BaseDatabaseAccess_ getInstance_(Context context) {
        return new BaseDatabaseAccess_(context);
    }

    public static BaseDatabaseAccess_ getInstance_(Context context, Object rootFragment) {
        return new BaseDatabaseAccess_(context, rootFragment);
    }

    private void init_() {
        app = CoreApplication_.getInstance();
        databaseManager = DatabaseManager_.getInstance_(context_);
        // The context is stored as given, not converted to the application context, so an activity
        // passed here is held by this object.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
