package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.event.PopUpSubscriptionEvent;
import eu.tellatro.main.event.StartSubscriptionActivityEvent;
import eu.tellatro.main.view.CustomViewPager;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;
import eu.tellatro.registration.controller.RoleManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects beans, extras and views into MainActivity and runs its UI-thread methods
 * on the main thread. Start it through intent(...) so the extra keys match.
 */
public final class MainActivity_
    extends MainActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String DEEP_LINK_EXTRA = "deepLink";
    public final static String HIGHLIGHT_CHALLENGE_EXTRA = "highlightChallenge";
    public final static String HIGHLIGHT_SPECIALIZATION_EXTRA = "highlightSpecialization";
    public final static String CONTINUE_WITH_SAVED_TAB_POSITION_EXTRA = "continueWithSavedTabPosition";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while init_ registers the listener; the previous
        // one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so the tab mapper and the page listener exist when
        // onViewChanged calls afterViews().
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        onBoardingManager = OnBoardingManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        roleManager = RoleManager_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        injectExtras_();
    }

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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout stays null; the FAB gets its listener only when found.
        viewPager = ((CustomViewPager) hasViews.internalFindViewById(R.id.viewPager));
        bottomNavigation = ((BottomNavigationView) hasViews.internalFindViewById(R.id.bottomNavigation));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        randomPatientFab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.randomPatientFab));
        if (randomPatientFab!= null) {
            randomPatientFab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.getRandomPatientClicked();
                }

            }
            );
        }
        afterViews();
    }

    /**
     * A key changes its field only when present, so a new intent without deepLink keeps the
     * previous one.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEEP_LINK_EXTRA)) {
                deepLink = ((MainActivity.MainScreenDeepLink) extras_.getSerializable(DEEP_LINK_EXTRA));
            }
            if (extras_.containsKey(HIGHLIGHT_CHALLENGE_EXTRA)) {
                highlightChallenge = extras_.getString(HIGHLIGHT_CHALLENGE_EXTRA);
            }
            if (extras_.containsKey(HIGHLIGHT_SPECIALIZATION_EXTRA)) {
                highlightSpecialization = extras_.getString(HIGHLIGHT_SPECIALIZATION_EXTRA);
            }
            if (extras_.containsKey(CONTINUE_WITH_SAVED_TAB_POSITION_EXTRA)) {
                continueWithSavedTabPosition = extras_.getBoolean(CONTINUE_WITH_SAVED_TAB_POSITION_EXTRA);
            }
        }
    }

    /**
     * onNewIntent calls this, so the extras of the new intent replace the old ones. The views and
     * afterViews() are not run again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void bindUi() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.bindUi();
            }

        }, 0L);
    }

    @Override
    public void onPopUpSubscriptionEvent(final PopUpSubscriptionEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.onPopUpSubscriptionEvent(event);
            }

        }, 0L);
    }

    @Override
    public void onStartSubscriptionActivityEvent(final StartSubscriptionActivityEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.onStartSubscriptionActivityEvent(event);
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Support fragment first, then platform fragment, then an Activity context. A plain
         * Context only starts the activity and gets no result.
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
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public MainActivity_.IntentBuilder_ deepLink(MainActivity.MainScreenDeepLink deepLink) {
            return super.extra(DEEP_LINK_EXTRA, deepLink);
        }

        public MainActivity_.IntentBuilder_ highlightChallenge(String highlightChallenge) {
            return super.extra(HIGHLIGHT_CHALLENGE_EXTRA, highlightChallenge);
        }

        public MainActivity_.IntentBuilder_ highlightSpecialization(String highlightSpecialization) {
            return super.extra(HIGHLIGHT_SPECIALIZATION_EXTRA, highlightSpecialization);
        }

        public MainActivity_.IntentBuilder_ continueWithSavedTabPosition(boolean continueWithSavedTabPosition) {
            return super.extra(CONTINUE_WITH_SAVED_TAB_POSITION_EXTRA, continueWithSavedTabPosition);
        }

    }

}
