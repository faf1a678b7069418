/*
 * Subclass of AuthenticationActivity that supplies its collaborators, reads its launch extras,
 * binds its views and moves selected calls onto set threads. onCreate first swaps in this
 * activity's notifier so init_ can register it as a view listener, fills the singleton fields and
 * extras before the superclass onCreate runs, then restores the prior notifier and sets the
 * layout. Setting the layout notifies onViewChanged, which binds the two views and calls init().
 * The auth-action overrides post their superclass bodies to the main thread, while token
 * authentication and status fetching run on a background executor. IntentBuilder_ builds launching
 * intents carrying the same two extra keys.
 */
package com.tellatro.patientapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.google.firebase.auth.AuthCredential;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule_;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.registration.controller.AuthenticationManager_;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.registration.enums.AuthenticationMode;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthenticationActivity_
    extends AuthenticationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key written by IntentBuilder_.gameState and read back by injectExtras_ as a
     * GameStateDTO.GameState.
     */
    public final static String GAME_STATE_EXTRA = "gameState";
    /**
     * Key written by IntentBuilder_.mode and read back by injectExtras_ as an AuthenticationMode.
     */
    public final static String MODE_EXTRA = "mode";
    /**
     * Per-instance notifier; onCreate makes it the current static notifier only while init_
     * registers this activity, so notifications from setContentView reach onViewChanged here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One entry per class: a later putBean for the same class replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = (new HashMap<Class<?> , Object>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before init_: registerOnViewChangedListener attaches to whichever notifier is
        // current, so this makes the activity listen on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the managers, services and extras are already set when the
        // superclass onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous static notifier so registrations made elsewhere afterwards are not
        // attached to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below notifies onViewChanged, so
        // views are bound and init() runs only once a layout exists.
        setContentView(R.layout.activity_authentication);
    }

    /**
     * Lets onViewChanged look up views through this activity.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        firebaseRegistrationModule = FirebaseRegistrationModule_.getInstance_(this);
        authManager = AuthenticationManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        roleManager = RoleManager_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so each later call to any of them rebinds both
        // view fields and runs init() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The fragment overloads take their context from the fragment's activity.
     */
    public static AuthenticationActivity_ .IntentBuilder_ intent(Context context) {
        return new AuthenticationActivity_ .IntentBuilder_(context);
    }

    public static AuthenticationActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AuthenticationActivity_ .IntentBuilder_(fragment);
    }

    public static AuthenticationActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AuthenticationActivity_ .IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanType) {
        // Returns null when no bean was stored for beanType.
        return ((T) beans_.get(beanType));
    }

    @Override
    public<T> void putBean(Class<T> beanType, T bean) {
        beans_.put(beanType, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the current layout lacks that id; init() is called only after
        // both fields are assigned.
        fragmentContainer = hasViews.internalFindViewById(R.id.fragmentContainer);
        mainProgressBar = hasViews.internalFindViewById(R.id.mainProgressBar);
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras both fields keep their current values; each field is also left alone when
        // its key is absent.
        if (extras_!= null) {
            if (extras_.containsKey(GAME_STATE_EXTRA)) {
                // A value of another type stored under this key throws ClassCastException at this
                // cast.
                gameState = ((GameStateDTO.GameState) extras_.getSerializable(GAME_STATE_EXTRA));
            }
            if (extras_.containsKey(MODE_EXTRA)) {
                mode = ((AuthenticationMode) extras_.getSerializable(MODE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the new intent; a key missing from it leaves the value taken from
        // the earlier intent in place.
        injectExtras_();
    }

    @Override
    protected void showCurrentFragment(final androidx.fragment.app.Fragment fragment) {
        // Handed to UiThreadExecutor with an empty id and zero delay so the superclass body runs
        // on the main thread rather than the calling thread; the sign-in, sign-up, reset and
        // credential methods below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AuthenticationActivity_.super.showCurrentFragment(fragment);
            }

        }, 0);
    }

    @Override
    protected void signInUser(final String email, final String password) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AuthenticationActivity_.super.signInUser(email, password);
            }

        }, 0);
    }

    @Override
    protected void singUpUser(final String email, final String password) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AuthenticationActivity_.super.singUpUser(email, password);
            }

        }, 0);
    }

    @Override
    protected void resetPassword(final String email) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AuthenticationActivity_.super.resetPassword(email);
            }

        }, 0);
    }

    @Override
    protected void signInWithCredential(final AuthCredential credential) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AuthenticationActivity_.super.signInWithCredential(credential);
            }

        }, 0);
    }

    @Override
    protected void linkWithCredential(final AuthCredential credential) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AuthenticationActivity_.super.linkWithCredential(credential);
            }

        }, 0);
    }

    @Override
    void authenticateToken(final boolean processGameState) {
        // The superclass body runs on BackgroundExecutor with no delay, id or serial queue, so
        // this call returns at once and the work may overlap with fetchStatus.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AuthenticationActivity_.super.authenticateToken(processGameState);
                } catch (Throwable e) {
                    // Throwables go to the default uncaught exception handler so a failure is
                    // reported as an uncaught exception of the worker thread instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void fetchStatus() {
        // Same background dispatch and error reporting as authenticateToken.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AuthenticationActivity_.super.fetchStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AuthenticationActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AuthenticationActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), AuthenticationActivity_.class);
            // Kept so startForResult can start from this fragment and the result is delivered back
            // to it.
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AuthenticationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then an activity context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so the intent
                        // is started without the request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public AuthenticationActivity_.IntentBuilder_ gameState(GameStateDTO.GameState gameState) {
            // Stored under the key injectExtras_ reads, so the launched activity's gameState field
            // receives this value.
            return super.extra(GAME_STATE_EXTRA, gameState);
        }

        public AuthenticationActivity_.IntentBuilder_ mode(AuthenticationMode mode) {
            // Stored under the key injectExtras_ reads, so the launched activity's mode field
            // receives this value.
            return super.extra(MODE_EXTRA, mode);
        }

    }

}
