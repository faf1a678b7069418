/*
 * Builds the authentication screen fragment out of its parent: it fills in arguments and services,
 * binds the views, and moves chosen parent calls onto the main thread or a background thread. The
 * static builder writes game state, field list, mode and email into an arguments bundle. onCreate
 * reads that bundle back and looks up the singleton services before the parent's onCreate runs.
 * onViewCreated then fires onViewChanged, which finds each child view, attaches click handlers
 * that forward to the parent's handle methods, and only then calls init. onDestroyView clears
 * every view reference.
 */
package eu.tellatro.registration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.registration.controller.AuthenticationManager_;
import eu.tellatro.registration.enums.AuthenticationMode;
import eu.tellatro.registration.enums.RegistrationFieldList;
import eu.tellatro.shared.model.LinkedProvidersDTO;
import eu.tellatro.shared.model.StringResponseDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthenticationFragment_
        extends AuthenticationFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys for the four arguments. The builder and injectFragmentArguments_ use the same
     * literal strings rather than these constants, so renaming a key means changing all three
     * places.
     */
    public static final String FIELDS_ARG = "fields";
    public static final String FIREBASE_EMAIL_ARG = "firebaseEmail";
    public static final String GAME_STATE_ARG = "gameState";
    public static final String MODE_ARG = "mode";
    /**
     * Notifier that collects this fragment as a listener during onCreate and calls it back from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, one bean per class; getBean returns null for a class that was
     * never put.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Root view from onCreateView that all child lookups search; it is null before creation and
     * after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration inside init_
        // attaches to it. The previous notifier is restored after super.onCreate so other
        // components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and services are already set when the parent's
        // onCreate sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists yet, which is why onViewChanged
        // checks each view before attaching listeners.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view. Only when it returns null is fragment_authentication
        // inflated, with attachToRoot false because the fragment manager attaches it to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_authentication, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are dropped after super.onDestroyView so the destroyed hierarchy can be
        // collected while the fragment instance lives on. The next onViewChanged reassigns them.
        authenticationRoot = null;
        root = null;
        authenticationTitle = null;
        authenticationSubTitle = null;
        authenticationBottomText = null;
        thermsOfService = null;
        privacyPolicy = null;
        forgotPasswordText = null;
        signUpFieldsContainer = null;
        signInButton = null;
        signUpButton = null;
        progressBar = null;
        skipButton = null;
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Attaches to the notifier that onCreate just swapped in, not to a global one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The services come from getActivity, so the fragment must already be attached, which is
        // the case during onCreate.
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(getActivity());
        authManager = AuthenticationManager_.getInstance_(getActivity());
        navigation = NavigationModule_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews, so every lookup in onViewChanged searches the
        // contentView_ set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AuthenticationFragment_.FragmentBuilder_ builder() {
        return new AuthenticationFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public <T_ extends java.lang.Object> T_ getBean(Class<T_> clazz) {
        return ((T_) beans_ .get(clazz));
    }

    @Override
    public <T_ extends java.lang.Object> void putBean(Class<T_> clazz, T_ bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the id is absent from the layout. Each cast assumes the widget
        // type the layout declares.
        authenticationRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.authenticationRoot));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        authenticationTitle = ((TextView) hasViews.internalFindViewById(R.id.authenticationTitle));
        authenticationSubTitle = ((TextView) hasViews.internalFindViewById(R.id.authenticationSubTitle));
        authenticationBottomText = ((LinearLayout) hasViews.internalFindViewById(R.id.authenticationBottomText));
        thermsOfService = ((TextView) hasViews.internalFindViewById(R.id.thermsOfService));
        privacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.privacyPolicy));
        forgotPasswordText = ((TextView) hasViews.internalFindViewById(R.id.forgotPasswordText));
        signUpFieldsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.signUpFieldsContainer));
        signInButton = ((FancyButton) hasViews.internalFindViewById(R.id.signInButton));
        signUpButton = ((FancyButton) hasViews.internalFindViewById(R.id.signUpButton));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        skipButton = ((FancyButton) hasViews.internalFindViewById(R.id.skipButton));
        // A click handler is attached only when its view was found. A missing view leaves its
        // handle method unreachable from the UI without any error.
        if (signInButton!= null) {
            signInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthenticationFragment_.this.handleSignInClick();
                }
            }
            );
        }
        if (signUpButton!= null) {
            signUpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthenticationFragment_.this.handleSignUpClick();
                }
            }
            );
        }
        if (forgotPasswordText!= null) {
            forgotPasswordText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthenticationFragment_.this.handleForgotPasswordClick();
                }
            }
            );
        }
        if (thermsOfService!= null) {
            thermsOfService.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthenticationFragment_.this.handleThermsOfServiceClick();
                }
            }
            );
        }
        if (privacyPolicy!= null) {
            privacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthenticationFragment_.this.handlePrivacyPolicyClick();
                }
            }
            );
        }
        if (skipButton!= null) {
            skipButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthenticationFragment_.this.handleSkipButtonClick();
                }
            }
            );
        }
        // Called last, after every view field and listener is in place, so init can rely on them.
        init();
    }

    /**
     * Each argument is read only if its key is present; a missing key leaves the field at its
     * existing value. The bundle is null when the fragment is created without the builder.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("gameState")) {
                gameState = ((GameStateDTO.GameState) args.getSerializable("gameState"));
            }
            if (args.containsKey("fields")) {
                fields = ((RegistrationFieldList) args.getSerializable("fields"));
            }
            if (args.containsKey("mode")) {
                mode = ((AuthenticationMode) args.getSerializable("mode"));
            }
            if (args.containsKey("firebaseEmail")) {
                firebaseEmail = args.getString("firebaseEmail");
            }
        }
    }

    @Override
    protected void setUpActionBar() {
        // Hands the parent's setUpActionBar to the main thread with no delay, so it can be called
        // from a background task such as fetchCurrentUser.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthenticationFragment_.super.setUpActionBar();
            }
        }, 0);
    }

    @Override
    protected void bind() {
        // Same main-thread hand-off for the parent's bind.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthenticationFragment_.super.bind();
            }
        }, 0);
    }

    @Override
    protected void setUpFields() {
        // Same main-thread hand-off for the parent's setUpFields.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthenticationFragment_.super.setUpFields();
            }
        }, 0);
    }

    @Override
    protected void bindReAuthenticationScreen(final List<LinkedProvidersDTO> linkedProvidersDTOS) {
        // The list is captured as a final reference and passed unchanged to the parent when the
        // task runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthenticationFragment_.super.bindReAuthenticationScreen(linkedProvidersDTOS);
            }
        }, 0);
    }

    @Override
    protected void bindLoginText(final StringResponseDTO authText) {
        // The response object is captured and handed to the parent's bindLoginText on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthenticationFragment_.super.bindLoginText(authText);
            }
        }, 0);
    }

    @Override
    protected void skipTheScreen() {
        // Runs the parent's skipTheScreen on a background thread. Any Throwable is sent to the
        // default uncaught exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AuthenticationFragment_.super.skipTheScreen();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    protected void getLoginText() {
        // The parent's getLoginText runs off the main thread, and its errors go to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AuthenticationFragment_.super.getLoginText();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    protected void fetchCurrentUser() {
        // The parent's fetchCurrentUser runs off the main thread with the same error forwarding as
        // the other background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AuthenticationFragment_.super.fetchCurrentUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AuthenticationFragment> {

        @Override
        public AuthenticationFragment build() {
            // Always creates the subclass so the injection and binding above take place; args is
            // the bundle filled by the setter calls.
            AuthenticationFragment_ fragment_ = new AuthenticationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder for chaining; calling one twice keeps the last value.
         */
        public FragmentBuilder_ gameState(GameStateDTO.GameState gameState) {
            args.putSerializable("gameState", gameState);
            return this;
        }

        public FragmentBuilder_ fields(RegistrationFieldList fields) {
            args.putSerializable("fields", fields);
            return this;
        }

        public FragmentBuilder_ mode(AuthenticationMode mode) {
            args.putSerializable("mode", mode);
            return this;
        }

        /**
         * Stored as a plain string; when this is never called, the firebaseEmail key is absent
         * from the bundle.
         */
        public FragmentBuilder_ firebaseEmail(String firebaseEmail) {
            args.putString("firebaseEmail", firebaseEmail);
            return this;
        }

    }

}
