/*
 * Subclass of ProfileActivity that fills in its dependencies, intent extras and views, and moves
 * some base-class calls onto the right thread using AndroidAnnotations executors. onCreate
 * installs this activity's own view-change notifier. While that notifier is active, init_
 * registers the activity, fetches the singletons and reads the extras. The previous notifier is
 * put back after the base onCreate has run. Setting the content view fires onViewChanged, which
 * looks up the tab layout and pager and then calls init, so init only runs once the views exist.
 * The nested IntentBuilder_ writes the same extra keys that injectExtras_ reads back.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.material.tabs.TabLayout;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.view.CustomViewPager;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;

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
import org.jdeferred.Deferred;

public final class ProfileActivity_ extends ProfileActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These extra keys are shared by injectExtras_ and IntentBuilder_, so renaming a key on only
     * one side makes the activity quietly ignore that value.
     */
    public static final String HIGHLIGHT_PATIENT_EXTRA = "highlightPatient";
    public static final String OPEN_PATIENT_WITH_DEEP_LINK_EXTRA = "openPatientWithDeepLink";
    public static final String STATUS_EXTRA = "status";
    public static final String TAB_POSITION_EXTRA = "tabPosition";
    /**
     * Collects the listeners registered during init_ and is fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for the BeanHolder contract, keyed by class; a later putBean for the same
     * class replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must wrap both init_ and the base onCreate, so that listener
        // registrations made there attach to this activity's notifier and not to whichever
        // notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here fires onViewChanged, so the view fields and init are set up
        // only after the base onCreate has finished.
        setContentView(R.layout.activity_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a caller that expects the wrong view type gets a
        // ClassCastException where it assigns the result, not inside this method.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Dependencies are assigned before super.onCreate runs, so the base class can already use
        // them in its own onCreate.
        app = CoreApplication_.getInstance();
        onBoardingManager = OnBoardingManager_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        viewPager = ((CustomViewPager) hasViews.internalFindViewById(R.id.viewPager));
        // init runs only after both view fields are assigned, and any later setContentView call
        // repeats the lookup and the init call.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras every field keeps its current value, and each key is checked on its own
        // so that a missing extra never overwrites a field with null or false.
        if (extras_!= null) {
            if (extras_.containsKey(TAB_POSITION_EXTRA)) {
                tabPosition = ((TabPosition) extras_.getSerializable(TAB_POSITION_EXTRA));
            }
            if (extras_.containsKey(STATUS_EXTRA)) {
                status = ((MainScreenDTO) extras_.getSerializable(STATUS_EXTRA));
            }
            if (extras_.containsKey(HIGHLIGHT_PATIENT_EXTRA)) {
                highlightPatient = extras_.getString(HIGHLIGHT_PATIENT_EXTRA);
            }
            if (extras_.containsKey(OPEN_PATIENT_WITH_DEEP_LINK_EXTRA)) {
                openPatientWithDeepLink = extras_.getBoolean(OPEN_PATIENT_WITH_DEEP_LINK_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras so the fields follow the new intent; keys that
        // the new intent lacks keep their previous values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void bind() {
        // The base bind is handed to UiThreadExecutor with no delay, so this method can be called
        // from a background thread and the view work still happens on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileActivity_.super.bind();
            }
        }, 0);
    }

    @Override
    protected void fetchPatients(final Deferred deferred) {
        // The base fetch runs on BackgroundExecutor; any Throwable is passed to the default
        // uncaught exception handler so it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.fetchPatients(deferred);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void fetchStatus(final Deferred deferred) {
        // Same background handling as fetchPatients, applied to the base fetchStatus.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.fetchStatus(deferred);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder for intents that open ProfileActivity_; each extra setter returns the builder
     * so calls can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment constructors take their context from fragment.getActivity() and keep
            // the fragment so that a result is delivered back to it.
            super(fragment.getActivity(), ProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order prefers the support fragment, then the platform fragment, then an
            // Activity context; a plain Context cannot receive results, so it uses startActivity
            // and the request code is dropped.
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

        /**
         * Each setter stores its value under the key that injectExtras_ reads, so a value set here
         * shows up in the matching activity field.
         */
        public IntentBuilder_ tabPosition(TabPosition tabPosition) {
            return super.extra(TAB_POSITION_EXTRA, tabPosition);
        }

        public IntentBuilder_ status(MainScreenDTO status) {
            return super.extra(STATUS_EXTRA, status);
        }

        public IntentBuilder_ highlightPatient(String highlightPatient) {
            return super.extra(HIGHLIGHT_PATIENT_EXTRA, highlightPatient);
        }

        public IntentBuilder_ openPatientWithDeepLink(boolean openPatientWithDeepLink) {
            return super.extra(OPEN_PATIENT_WITH_DEEP_LINK_EXTRA, openPatientWithDeepLink);
        }

    }

}
