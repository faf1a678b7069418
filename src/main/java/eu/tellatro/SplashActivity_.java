/*
 * Wires SplashActivity to the AndroidAnnotations runtime and decides which thread each step of its
 * flow runs on. onCreate injects the singleton collaborators before the parent's onCreate, then
 * sets the splash layout. Setting the layout notifies onViewChanged, which binds fragmentContainer
 * and calls init, so the whole splash flow starts from layout binding. Navigation is posted to the
 * UI thread, while token login, status fetch and deep-link handling run on the background
 * executor. IntentBuilder_ builds launch intents from a Context or either kind of Fragment.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule_;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.db.DatabaseDownloader_;
import eu.tellatro.db.DatabaseManager_;
import eu.tellatro.db.DiagnosesDatabaseAccess_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.LoadBalancerServerService_;
import eu.tellatro.net.WebServerService_;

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

public final class SplashActivity_
        extends SplashActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This activity's own notifier. init_ registers this activity on it, so its notifications
     * reach onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs BeanHolder with one entry per class key. Putting a second bean for the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier as the current one only for the span of init_ and the parent's
        // onCreate, then restores the previous one. The layout is set afterwards, so init runs
        // only once SplashActivity.onCreate has stored intent and oneSignalId.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Assigns every injected collaborator before the parent's onCreate runs, so init and later
     * callbacks find them set.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        databaseManager = DatabaseManager_.getInstance_(this);
        firebaseRegistrationModule = FirebaseRegistrationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        loadBalancerServerService = LoadBalancerServerService_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        databaseDownloader = DatabaseDownloader_.getInstance_(this);
        diagnosesDatabaseAccess = DiagnosesDatabaseAccess_.getInstance_(this);
    }

    /**
     * All three setContentView variants notify the listeners. Any later content change therefore
     * runs onViewChanged, and with it init, again.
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
     * Static factories for launch intents that target this class.
     */
    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    public static SplashActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    /**
     * The cast is unchecked. The map returns null when no bean was stored for the class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks the container up in the views passed in before the splash flow starts.
        fragmentContainer = hasViews.internalFindViewById(R.id.fragmentContainer);
        init();
    }

    @Override
    protected void navigateUserToProperScreen(final GameStateDTO gameState) {
        // Navigation starts activities, so it is posted to the UI thread with no delay, whichever
        // thread the game-state callback arrives on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplashActivity_.super.navigateUserToProperScreen(gameState);
            }
         }, 0);
    }

    @Override
    void authenticateToken() {
        // Login is moved onto the background executor. Any Throwable goes to the default
        // uncaught-exception handler, the same path an uncaught error on an ordinary thread would
        // take.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SplashActivity_.super.authenticateToken();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void fetchStatus() {
        // Runs the game-state request on the background executor, with the same error forwarding
        // as authenticateToken.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SplashActivity_.super.fetchStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void handleFirebaseDeeplink(final Uri deepLink) {
        // Runs the deep-link game-state request on the background executor, with the same error
        // forwarding. The link URI is captured as final for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SplashActivity_.super.handleFirebaseDeeplink(deepLink);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Keeps whichever fragment built it, so results can be delivered to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers an androidx fragment, then a platform fragment, then an Activity context through
         * ActivityCompat. A non-Activity context cannot receive results, so it only starts the
         * activity. A PostActivityStarter for the context is returned in every case.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            return new PostActivityStarter(context);
        }

    }

}
