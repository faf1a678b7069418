/*
 * Lazily creates one shared MultipleSelectManager tied to the application context and runs init on
 * it once, so every caller of getInstance_ gets the same basket.
 */
package eu.tellatro.examination.controller;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultipleSelectManager_
    extends MultipleSelectManager
{

    private Context context_;
    private Object rootFragment_;
    private static MultipleSelectManager_ instance_;

    private MultipleSelectManager_(Context context) {
        context_ = context;
    }

    private MultipleSelectManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static MultipleSelectManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active notifier is set aside while the manager is built and restored afterwards,
            // so building it does not register with whatever notifier is current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MultipleSelectManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        init();
    }

}
