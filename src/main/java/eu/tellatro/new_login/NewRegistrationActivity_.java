/*
 * Registration activity subclass that supplies its services, binds its views and click handlers,
 * and moves some of its parent's work onto other threads. onCreate fills the service fields
 * through init_, runs the parent's onCreate, and then inflates the layout. Each setContentView
 * overload fires the notifier, which calls onViewChanged to look up the views, attach the
 * listeners and finally call the parent's init. singUpUser and signInWithCredential are reposted
 * to the UI thread, while getRegistrationText and authenticateToken run as BackgroundExecutor
 * tasks. IntentBuilder_ builds the Intent that starts this activity from a Context or from either
 * fragment type.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.content.Context;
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

public final class NewRegistrationActivity_ extends NewRegistrationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The notifier belongs to this instance; init_ registers this activity on it, and every
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs the BeanHolder methods and is keyed by class, so each class holds at most one bean and
     * a later putBean replaces the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so that the registration in init_
        // attaches to it; the previous notifier is kept so it can be put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // This runs before super.onCreate so that the service fields are already set when any
        // parent code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before setContentView; this does not matter because
        // setContentView fires the instance field, which still holds this listener.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers onViewChanged, so the parent's init() runs only after this
        // line, when the views exist.
        setContentView(R.layout.activity_new_registration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById returns null for an id that is absent from the layout, which is why
        // onViewChanged checks for null before attaching listeners.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, and onCreate has made that
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(this);
        authManager = AuthenticationManager_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        firebaseRegistrationModule = FirebaseRegistrationModule_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification is sent after the parent has set the content, so the lookups in
        // onViewChanged see the new hierarchy; the two overloads below do the same.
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
     * The fragment overloads keep the fragment so that startForResult can deliver the result to it
     * instead of to the host activity.
     */
    public static NewRegistrationActivity_ .IntentBuilder_ intent(Context context) {
        return new NewRegistrationActivity_ .IntentBuilder_(context);
    }

    public static NewRegistrationActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new NewRegistrationActivity_ .IntentBuilder_(fragment);
    }

    public static NewRegistrationActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new NewRegistrationActivity_ .IntentBuilder_(fragmentSupport);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        // The cast is unchecked, and the method returns null when no bean was put for that class.
        return((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the inflated layout leaves its field null.
        singUpButton = ((FancyButton) hasViews.internalFindViewById(R.id.singUpButton));
        rootProgressBar = ((CircularProgressView) hasViews.internalFindViewById(R.id.rootProgressBar));
        mainProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mainProgressBar));
        emailEditText = ((EditText) hasViews.internalFindViewById(R.id.emailEditText));
        passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordEditText));
        passwordAgainEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordAgainEditText));
        root = ((ScrollView) hasViews.internalFindViewById(R.id.root));
        loginText = ((TextView) hasViews.internalFindViewById(R.id.loginText));
        View view_thermsOfService = hasViews.internalFindViewById(R.id.thermsOfService);
        View view_privacyPolicy = hasViews.internalFindViewById(R.id.privacyPolicy);
        // A listener is attached only to a view that exists, so a layout without one of these ids
        // simply gets no handler for it.
        if (singUpButton!= null) {
            singUpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    singUpButtonClicked();
                }

            }
            );
        }
        if (view_thermsOfService!= null) {
            view_thermsOfService.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    handleThermsOfServiceClick();
                }

            }
            );
        }
        if (view_privacyPolicy!= null) {
            view_privacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    handlePrivacyPolicyClick();
                }

            }
            );
        }
        // This is called last, so the parent's init() runs with every view field assigned and
        // every listener attached.
        init();
    }

    @Override
    protected void singUpUser(final String email, final String password) {
        // Reposts the parent's implementation to the main thread with zero delay, so it can be
        // called from background tasks such as the two below and still touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewRegistrationActivity_.super.singUpUser(email, password);
            }

        }
        , 0);
    }

    @Override
    protected void signInWithCredential(final AuthCredential credential) {
        // Credential sign-in is moved to the main thread in the same way, and the final parameter
        // is captured by the runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewRegistrationActivity_.super.signInWithCredential(credential);
            }

        }
        , 0);
    }

    @Override
    protected void getRegistrationText() {
        // Runs the parent's method as a BackgroundExecutor task, and any Throwable it raises is
        // handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){


            @Override
            public void execute() {
                try {
                    NewRegistrationActivity_.super.getRegistrationText();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void authenticateToken(final boolean shouldProccesGameState) {
        // The flag is final so the task can capture it and pass it unchanged to the parent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){


            @Override
            public void execute() {
                try {
                    NewRegistrationActivity_.super.authenticateToken(shouldProccesGameState);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The intent, context and lastOptions used in startForResult are held by the
     * ActivityIntentBuilder superclass.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewRegistrationActivity_ .IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewRegistrationActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context is taken from the fragment's host activity, and the fragment itself is
            // stored for delivering results.
            super(fragment.getActivity(), NewRegistrationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NewRegistrationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in this order: support fragment, platform fragment, Activity
            // context, then any other context. For example, with intent(getApplicationContext())
            // neither fragment is set and the context is not an Activity, so the last branch calls
            // startActivity and requestCode plays no part.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The context is wrapped so the caller can chain further calls after starting.
            return new PostActivityStarter(context);
        }

    }

}
