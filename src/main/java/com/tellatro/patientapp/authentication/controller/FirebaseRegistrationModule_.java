/*
 * Subclass that wires the module's dependencies and moves its annotated methods onto the right
 * threads. The first call to getInstance_ builds one instance from the application context, fills
 * app, webServerService, roleManager and navigation, and then calls init. Later calls return that
 * same instance. linkWithCredential is posted to the main thread, while authenticateToken and
 * fetchStatus run on BackgroundExecutor, and each then calls the parent method.
 */
package com.tellatro.patientapp.authentication.controller;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.AuthCredential;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.profile.fragment.EditProfileFragment;
import eu.tellatro.registration.controller.RoleManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FirebaseRegistrationModule_
    extends FirebaseRegistrationModule
{

    /**
     * Application context used to look up the other singleton beans.
     */
    private Context context_;
    /**
     * Set only by the two-argument constructor.
     */
    private Object rootFragment_;

    private FirebaseRegistrationModule_(Context context) {
        context_ = context;
    }

    private FirebaseRegistrationModule_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static FirebaseRegistrationModule_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is swapped out while the bean is built and restored
            // afterwards, so building it registers nothing on a caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the singleton never holds on to a short-lived
            // activity.
            instance_ = new FirebaseRegistrationModule_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static FirebaseRegistrationModule_ instance_;

    /**
     * The beans are assigned before init() runs, and init() then reads FirebaseAuth and the
     * OneSignal id.
     */
    private void init_() {
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
        roleManager = RoleManager_.getInstance_(context_);
        navigation = NavigationModule_.getInstance_(context_);
        init();
    }

    @Override
    public void linkWithCredential(final AuthCredential credential, final Activity activity, final Provider provider, final EditProfileFragment fragment) {
        // Hands the parent call to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                FirebaseRegistrationModule_.super.linkWithCredential(credential, activity, provider, fragment);
            }
        }
        , 0L);
    }

    @Override
    public void authenticateToken(final Activity activity, final boolean dontFetch) {
        // Queued on a background thread, so the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FirebaseRegistrationModule_.super.authenticateToken(activity, dontFetch);
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler, which on
                    // Android normally ends the process, so an error is not lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    protected void fetchStatus(final Activity activity) {
        // Same background hand-off as authenticateToken.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FirebaseRegistrationModule_.super.fetchStatus(activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
