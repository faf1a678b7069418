/*
 * Lazily creates and hands out one shared RoleManager, so every screen that calls getInstance_
 * reads and writes the same registration state.
 */
package eu.tellatro.registration.controller;

import android.content.Context;

public final class RoleManager_
    extends RoleManager
{

    private Context context_;
    private Object rootFragment_;
    private static RoleManager_ instance_;

    private RoleManager_(Context context) {
        context_ = context;
    }

    private RoleManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RoleManager_ getInstance_(Context context) {
        if (instance_ == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier =
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            // Only the first caller's application context is kept, and the null notifier during
            // construction keeps the instance out of any view's listener list.
            instance_ = new RoleManager_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
