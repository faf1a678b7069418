/*
 * Single shared ReferralsDatabaseAccess built from the application context, with the inherited
 * app, databaseManager and context fields filled in by init_ before the instance is returned.
 */
package eu.tellatro.db;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReferralsDatabaseAccess_
    extends ReferralsDatabaseAccess
{

    private Context context_;
    private Object rootFragment_;
    private static ReferralsDatabaseAccess_ instance_;

    private ReferralsDatabaseAccess_(Context context) {
        super(context);
        context_ = context;
    }

    private ReferralsDatabaseAccess_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Created on the first call and reused after; the caller's view-change notifier is set aside
     * during construction and put back afterwards.
     */
    public static ReferralsDatabaseAccess_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ReferralsDatabaseAccess_(context.getApplicationContext());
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

}
