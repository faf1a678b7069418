/*
 * Extends ExaminationsActivity to fill its service fields, read its intent extras, bind its views
 * and move selected overridden calls onto the main thread or a background executor. In onCreate,
 * init_ fills the fields and extras before super.onCreate runs. setContentView then notifies
 * onViewChanged, which looks up the views and calls init(). Views and services are therefore both
 * in place by the time init() runs. IntentBuilder_ is the caller side: it writes the same extra
 * keys that injectExtras_ reads back.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;
import com.mukesh.MarkdownView;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.db.DatabaseManager_;
import eu.tellatro.db.DiagnosesDatabaseAccess_;
import eu.tellatro.db.model.Examination;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;
import eu.tellatro.shared.model.PatientDTO;

import java.util.ArrayList;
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

public final class ExaminationsActivity_
    extends ExaminationsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String PATIENT_EXTRA = "patient";

    public final static String ORDERED_EXAMINATIONS_EXTRA = "orderedExaminations";

    public final static String DIAGNOSIS_LISTS_EXTRA = "diagnosisLists";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed around init_ so that registerOnViewChangedListener
        // attaches this activity to its own notifier. The previous notifier is restored
        // afterwards, so any other registrations are left untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after init_ and super.onCreate have run. As a result, the
        // onViewChanged to init() chain sees injected services and extras, not nulls.
        setContentView(R.layout.activity_examinations);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        databaseManager = DatabaseManager_.getInstance_(this);
        mainNavigation = NavigationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        databaseAccess = DiagnosesDatabaseAccess_.getInstance_(this);
        onBoardinManager = OnBoardingManager_.getInstance_(this);
        // mainNavigation and navigationModule are both filled by the same
        // NavigationModule_.getInstance_ call with this activity as context.
        navigationModule = NavigationModule_.getInstance_(this);
        // Extras are read last, after every service field is set.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners, so every call looks the views up again
        // and runs init() again.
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

    public static ExaminationsActivity_.IntentBuilder_ intent(Context context) {
        return new ExaminationsActivity_.IntentBuilder_(context);
    }

    public static ExaminationsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ExaminationsActivity_.IntentBuilder_(fragment);
    }

    public static ExaminationsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new ExaminationsActivity_.IntentBuilder_(fragmentSupport);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class never passed to putBean. The cast is unchecked, so a wrong type
        // only fails where the caller uses the result.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the current layout. init() runs only
        // after all four fields are assigned.
        root = hasViews.internalFindViewById(R.id.root);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        fragmentContainer = hasViews.internalFindViewById(R.id.fragmentContainer);
        markdown = hasViews.internalFindViewById(R.id.markdown);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_examinations, menu);
        // The menu and both items are stored before super runs so the superclass can show or hide
        // search and multi-select later.
        this.menu = menu;
        menuSearch = menu.findItem(R.id.search);
        multiSearch = menu.findItem(R.id.multi_select);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only multi_select is consumed here. Every other item, such as home, falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.multi_select:
                multiSelectPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras, all three fields keep their earlier values. Each key is checked on its
        // own, so an intent can carry any subset.
        if (extras_!= null) {
            if (extras_.containsKey(PATIENT_EXTRA)) {
                patient = ((PatientDTO) extras_.getSerializable(PATIENT_EXTRA));
            }
            if (extras_.containsKey(ORDERED_EXAMINATIONS_EXTRA)) {
                orderedExaminations = extras_.getStringArrayList(ORDERED_EXAMINATIONS_EXTRA);
            }
            if (extras_.containsKey(DIAGNOSIS_LISTS_EXTRA)) {
                // The map is read back as a raw HashMap from its Serializable form.
                // IntentBuilder_.diagnosisLists stores it as a HashMap<String, String>.
                diagnosisLists = ((HashMap)(extras_.getSerializable(DIAGNOSIS_LISTS_EXTRA)));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras on a new intent. Keys present in the new intent overwrite fields; absent
        // keys leave the old values.
        injectExtras_();
    }

    @Override
    public void logDatabaseErrorCustomEvent() {
        // The superclass logic runs on the main thread via UiThreadExecutor with zero delay, so
        // this method can be called from the background tasks below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExaminationsActivity_ .super.logDatabaseErrorCustomEvent();
            }
        }
        , 0);
    }

    @Override
    protected void setTimer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExaminationsActivity_ .super.setTimer();
            }
        }
        , 0);
    }

    @Override
    protected void openDiagnosesScreen() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExaminationsActivity_ .super.openDiagnosesScreen();
            }
        }
        , 0);
    }

    @Override
    public void setClickable(final View view) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExaminationsActivity_ .super.setClickable(view);
            }
        }
        , 0);
    }

    @Override
    protected void checkDatabaseReadiness() {
        // The superclass check runs off the main thread, with an empty id and serial and no delay.
        // Any Throwable is handed to the default uncaught-exception handler so it is not lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ExaminationsActivity_ .super.checkDatabaseReadiness();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void orderTest(final Examination examination) {
        // examination is final so the background task can capture it. It runs the superclass order
        // off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ExaminationsActivity_ .super.orderTest(examination);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void orderMultipleTests(final ArrayList<Examination> exams) {
        // The exams list itself is passed to the background task, so it must not be changed by the
        // caller while the order runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ExaminationsActivity_ .super.orderMultipleTests(exams);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent for this activity with its three extras. The Fragment constructors keep
     * the fragment so a result comes back to it rather than to its host activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ExaminationsActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ExaminationsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ExaminationsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ExaminationsActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence runs support fragment, then platform fragment, then an Activity context,
            // then a plain start.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and the activity starts normally.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads and returns the
         * builder for chaining.
         */
        public ExaminationsActivity_.IntentBuilder_ patient(PatientDTO patient) {
            return super.extra(PATIENT_EXTRA, patient);
        }

        public ExaminationsActivity_.IntentBuilder_ orderedExaminations(ArrayList<String> orderedExaminations) {
            return super.extra(ORDERED_EXAMINATIONS_EXTRA, orderedExaminations);
        }

        public ExaminationsActivity_.IntentBuilder_ diagnosisLists(HashMap<String, String> diagnosisLists) {
            return super.extra(DIAGNOSIS_LISTS_EXTRA, diagnosisLists);
        }

    }

}
