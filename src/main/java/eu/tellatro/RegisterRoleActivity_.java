/*
 * Subclass that the intent builders start: it injects the shared managers and intent extras, binds
 * the fragment container, inflates the options menu and moves chosen methods onto other threads.
 * onCreate installs its own view-change notifier around super.onCreate. init_ registers this
 * activity with that notifier, and setContentView then fires onViewChanged, which looks up the
 * container and calls init. The show methods are posted to the UI thread, while the three network
 * methods run their parent bodies on a background executor. IntentBuilder_ writes the game state
 * and state extras that injectExtras_ reads back.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.registration.controller.AuthenticationManager_;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.registration.enums.AuthenticationMode;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.shared.model.UserDTO;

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

public final class RegisterRoleActivity_
        extends RegisterRoleActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_. Both values travel as Serializable.
     */
    public static final String GAME_STATE_EXTRA = "gameState";
    public static final String STATE_EXTRA = "state";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity bean cache behind getBean and putBean; a class that was never put gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Order matters. Injection and listener registration happen while this notifier is installed,
     * the previous notifier is restored after super.onCreate, and only then does setContentView
     * fire onViewChanged. So init runs after super.onCreate, with the beans and extras already
     * set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_register_role);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; asking for the wrong view type fails with ClassCastException at the
        // caller.
        return ((T) findViewById(id));
    }

    /**
     * Fills the parent's collaborator fields before super.onCreate, so they are set by the time
     * init and the event handlers use them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        authManager = AuthenticationManager_.getInstance_(this);
        roleManager = RoleManager_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        webService = WebServerService_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each setContentView overload notifies listeners after the view is set, so onViewChanged and
     * init run again on every call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Builders for starting this activity from a context, a platform fragment or an AndroidX
     * fragment. The fragment forms let startForResult deliver the result to that fragment.
     */
    public static RegisterRoleActivity_.IntentBuilder_ intent(Context context) {
        return new RegisterRoleActivity_.IntentBuilder_(context);
    }

    public static RegisterRoleActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegisterRoleActivity_.IntentBuilder_(fragment);
    }

    public static RegisterRoleActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new RegisterRoleActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * The container must be assigned before init, because the show methods use its id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        roleSelectFragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.roleSelectFragmentContainer));
        init();
    }

    /**
     * Finds both menu items before calling the parent version, which hides them and builds the
     * search helper from menuSearch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_diagnoses, menu);
        this.menu = menu;
        menuSearch = menu.findItem(R.id.search);
        menuPass = menu.findItem(R.id.pass);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only keys that are present overwrite the fields. With no extras both stay null, and init
     * then opens sign-up.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(GAME_STATE_EXTRA)) {
                gameState = ((GameStateDTO.GameState) extras_.getSerializable(GAME_STATE_EXTRA));
            }
            if (extras_.containsKey(STATE_EXTRA)) {
                state = ((RegisterRoleActivity.State) extras_.getSerializable(STATE_EXTRA));
            }
        }
    }

    /**
     * Re-reads the extras when a new intent is set, so gameState and state follow the latest
     * intent; init is not run again here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posted through UiThreadExecutor with no delay, so the fragment transaction runs on the main
     * thread whichever thread calls it.
     */
    @Override
    protected void showAuthenticationFragment(final AuthenticationMode mode) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterRoleActivity_.super.showAuthenticationFragment(mode);
            }
        }, 0);
    }

    @Override
    protected void showRoleSelectFragment() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterRoleActivity_.super.showRoleSelectFragment();
            }
        }, 0);
    }

    /**
     * Same main-thread posting as above. The parent body still needs searcher, so the menu must
     * exist by the time the task runs.
     */
    @Override
    protected void showComplexFieldItems(final RegistrationField field) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterRoleActivity_.super.showComplexFieldItems(field);
            }
        }, 0);
    }

    @Override
    protected void showRoleFragment(final UserDTO.UserRole role) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterRoleActivity_.super.showRoleFragment(role);
            }
        }, 0);
    }

    @Override
    protected void showEditProfileFragment(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterRoleActivity_.super.showEditProfileFragment(user);
            }
        }, 0);
    }

    @Override
    protected void showComplexFieldItems(final RegistrationField field, final boolean continueWithUniversity) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterRoleActivity_.super.showComplexFieldItems(field, continueWithUniversity);
            }
        }, 0);
    }

    /**
     * Runs the parent body on the background executor; that body only builds and enqueues the
     * request. Any Throwable is handed to the default uncaught-exception handler rather than lost
     * on the executor thread.
     */
    @Override
    public void fetchCurrentUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RegisterRoleActivity_.super.fetchCurrentUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Because saveUser runs the same way, onRoleSelectedEvent returns before the save request is
     * even built.
     */
    @Override
    public void saveUser(final UserDTO.UserRole role) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RegisterRoleActivity_.super.saveUser(role);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Also moved to the background executor; the parent's saveUser calls it from its success
     * callback.
     */
    @Override
    void fetchStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RegisterRoleActivity_.super.fetchStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for this activity. The fragment it was created with decides which
     * component receives the result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<RegisterRoleActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterRoleActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegisterRoleActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RegisterRoleActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Results are routed to the AndroidX fragment first, then the platform fragment, then an
         * Activity context. A plain context cannot receive results, so it falls back to
         * startActivity and the request code is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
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
            return new PostActivityStarter(context);
        }

        /**
         * Sets the extra that injectExtras_ reads. If state is never set, init opens sign-up.
         */
        public RegisterRoleActivity_.IntentBuilder_ gameState(GameStateDTO.GameState gameState) {
            return super.extra(GAME_STATE_EXTRA, gameState);
        }

        public RegisterRoleActivity_.IntentBuilder_ state(RegisterRoleActivity.State state) {
            return super.extra(STATE_EXTRA, state);
        }

    }

}
