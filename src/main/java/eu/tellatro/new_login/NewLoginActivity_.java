/*
 * Extends NewLoginActivity with dependency injection, view binding and thread switching. onCreate
 * injects the singletons and the mode extra before the base onCreate runs. setContentView then
 * inflates the layout and notifies onViewChanged, which binds the views, attaches the click
 * handlers and finally calls init(). Sign-in, credential sign-in and password reset are reposted
 * to the UI thread. Fetching the login text, authenticating the token and fetching the status run
 * on BackgroundExecutor. IntentBuilder_ builds the launching intent and carries the
 * AuthenticationMode extra that injectExtras_ reads back.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.auth.AuthCredential;
import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule_;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.registration.controller.AuthenticationManager_;
import eu.tellatro.registration.enums.AuthenticationMode;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewLoginActivity_
        extends NewLoginActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Intent extra key for the AuthenticationMode. IntentBuilder_.mode writes it and injectExtras_
     * reads it, so both sides must use this same constant.
     */
    public final static String MODE_EXTRA = "mode";
    /**
     * Per-instance notifier. init_ registers this activity on it, and each setContentView override
     * fires it so the views are bound again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean storage keyed by class, with at most one bean per class; a second put for the same
     * class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped globally so that the registration inside init_ lands on this
        // instance's notifier. The previous one is restored right after, so other instances are
        // not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the injected services and the mode field are already
        // set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here fires onViewChanged, so the views are bound and init() runs
        // only after every injection above has finished.
        setContentView(R.layout.activity_new_login);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // Lookup hook used by onViewChanged through HasViews; returns null when the id is not in
        // the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onCreate has this instance's notifier installed; otherwise the listener
        // would be registered on whichever notifier was current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = CoreApplication_.getInstance();
        this.webServerService = WebServerService_.getInstance_(this);
        authManager = AuthenticationManager_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        this.firebaseRegistrationModule = FirebaseRegistrationModule_.getInstance_(this);
        // Reads the mode extra from the launching intent during creation; setIntent repeats this
        // for later intents.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change re-runs onViewChanged. A second setContentView call therefore
        // rebinds the fields, reattaches the listeners and calls init() again.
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
     * Entry points for launching this activity. The fragment variants take the fragment's activity
     * as the context and keep the fragment for startForResult.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Unchecked cast: the map gives no type guarantee, so this returns null for an
        // unregistered class and relies on putBean having stored a matching type.
        @SuppressWarnings("unchecked")
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is cast to the widget type the base class expects. A view with that id but a
        // different type in the layout would throw ClassCastException here.
        this.rootProgressBar = ((CircularProgressView) hasViews.internalFindViewById(R.id.rootProgressBar));
        this.mainProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mainProgressBar));
        this.signInButton = ((FancyButton) hasViews.internalFindViewById(R.id.signInButton));
        this.emailEditText = ((EditText) hasViews.internalFindViewById(R.id.emailEditText));
        this.passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordEditText));
        this.loginText = ((TextView) hasViews.internalFindViewById(R.id.loginText));
        this.root = ((ScrollView) hasViews.internalFindViewById(R.id.root));
        // These three views are only needed for their click handlers, so they are kept as locals
        // rather than fields.
        View view_forgotPasswordText = hasViews.internalFindViewById(R.id.forgotPasswordText);
        View view_thermsOfService = hasViews.internalFindViewById(R.id.thermsOfService);
        View view_privacyPolicy = hasViews.internalFindViewById(R.id.privacyPolicy);
        // Each listener is attached only if its view exists in the inflated layout, so a layout
        // without a given view simply skips its handler.
        if (signInButton!= null) {
            signInButton.setOnClickListener(new View.OnClickListener() {


                                                @Override
                                                public void onClick(View view) {
                                                    NewLoginActivity_.this.signInButtonClicked();
                                                }

                                            }
            );
        }
        if (view_forgotPasswordText!= null) {
            view_forgotPasswordText.setOnClickListener(new View.OnClickListener() {


                                                           @Override
                                                           public void onClick(View view) {
                                                               NewLoginActivity_.this.handleForgotPasswordClick();
                                                           }

                                                       }
            );
        }
        if (view_thermsOfService!= null) {
            view_thermsOfService.setOnClickListener(new View.OnClickListener() {


                                                        @Override
                                                        public void onClick(View view) {
                                                            NewLoginActivity_.this.handleThermsOfServiceClick();
                                                        }

                                                    }
            );
        }
        if (view_privacyPolicy!= null) {
            view_privacyPolicy.setOnClickListener(new View.OnClickListener() {


                                                      @Override
                                                      public void onClick(View view) {
                                                          NewLoginActivity_.this.handlePrivacyPolicyClick();
                                                      }

                                                  }
            );
        }
        // Called last, so init() can rely on every bound field and listener being in place.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The mode field changes only when the key is present. Without it, mode keeps its
            // previous value, for example what an earlier intent set.
            if (extras_.containsKey(MODE_EXTRA)) {
                mode = ((AuthenticationMode) extras_.getSerializable(MODE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps mode in step with an intent delivered after creation, such as through onNewIntent
        // handling that calls setIntent.
        injectExtras_();
    }

    @Override
    protected void signInUser(final String email, final String password) {
        // The base sign-in is handed to UiThreadExecutor with an empty id and zero delay, so it
        // runs on the main thread. This caller does not wait for it to finish.
        UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        NewLoginActivity_.super.signInUser(email, password);
                    }

                }
                , 0);
    }

    @Override
    protected void signInWithCredential(final AuthCredential credential) {
        UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        NewLoginActivity_.super.signInWithCredential(credential);
                    }

                }
                , 0);
    }

    @Override
    protected void resetPassword(final String email) {
        UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        NewLoginActivity_.super.resetPassword(email);
                    }

                }
                , 0);
    }

    @Override
    protected void getLoginTextV2() {
        // Runs the base method on a BackgroundExecutor worker with an empty id, zero delay and an
        // empty serial. Any Throwable is passed to the default uncaught-exception handler instead
        // of being lost on the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            NewLoginActivity_.super.getLoginTextV2();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }

                }
        );
    }

    @Override
    void authenticateToken(final boolean processGameState) {
        // Same background dispatch as getLoginTextV2. processGameState is captured as final so the
        // worker sees the value given at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            NewLoginActivity_.super.authenticateToken(processGameState);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }

                }
        );
    }

    @Override
    void fetchStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            NewLoginActivity_.super.fetchStatus();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }

                }
        );
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder< IntentBuilder_ >
    {

        /**
         * At most one of the two fragment fields is set, depending on which constructor was used;
         * startForResult checks them in a fixed order.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewLoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NewLoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NewLoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order is support fragment first, then platform fragment, then an Activity
            // context. Any other context falls back to a plain startActivity, which takes no
            // request code, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned in every branch so the caller can chain post-start calls against the same
            // context.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ mode(AuthenticationMode mode) {
            // Stores the mode as a Serializable extra under MODE_EXTRA, which is the form
            // injectExtras_ casts back to AuthenticationMode.
            return super.extra(MODE_EXTRA, mode);
        }

    }

}
