/*
 * Subclass of ChooseBloodGlucoseUnitActivity that supplies its annotated fields and behaviour.
 * onCreate looks up the NavigationModule and WebServerService instances, then sets the layout.
 * Every setContentView overload triggers onViewChanged, which finds the progress bar and both
 * buttons by id and attaches listeners that call button1Clicked and button2Clicked.
 * updateMeasurementSystem is overridden so the parent body runs on BackgroundExecutor, off the
 * calling thread. The nested IntentBuilder_ starts this screen from a Context or from either kind
 * of Fragment, and beans can also be kept in a map keyed by class.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseBloodGlucoseUnitActivity_
    extends ChooseBloodGlucoseUnitActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; fields and listeners are rebound through it each time the
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ and the parent onCreate run,
        // so the listener registered in init_ attaches to it, then puts the previous notifier
        // back. setContentView runs last, so onViewChanged only looks up views once the layout
        // exists.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_choose_blood_glucose_unit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both beans are assigned before super.onCreate, so they are already set when the parent's
        // onCreate runs.
        navigation = NavigationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
    }

    /**
     * Each overload calls the platform method first so the views exist, then notifies
     * onViewChanged to rebind the fields and click listeners.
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

    public static ChooseBloodGlucoseUnitActivity_.IntentBuilder_ intent(Context context) {
        return new ChooseBloodGlucoseUnitActivity_.IntentBuilder_(context);
    }

    public static ChooseBloodGlucoseUnitActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ChooseBloodGlucoseUnitActivity_.IntentBuilder_(fragment);
    }

    public static ChooseBloodGlucoseUnitActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChooseBloodGlucoseUnitActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast of the stored object; returns null when nothing was put for that class.
        return ((T) beans_ .get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null; the null checks below then skip
        // attaching that button's listener.
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        button1 = hasViews.internalFindViewById(R.id.button1);
        button2 = hasViews.internalFindViewById(R.id.button2);
        if (button1 != null) {
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseBloodGlucoseUnitActivity_ .this.button1Clicked();
                }
            });
        }
        if (button2 != null) {
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseBloodGlucoseUnitActivity_ .this.button2Clicked();
                }
            });
        }
    }

    @Override
    void updateMeasurementSystem(final int measurementSystem) {
        // Moves the call off the caller's thread. Any Throwable from the parent body is passed to
        // the default uncaught-exception handler rather than ending inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Runs the parent's body, which builds and enqueues the measurement-system
                    // request.
                    ChooseBloodGlucoseUnitActivity_.super.updateMeasurementSystem(measurementSystem);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder returned by the static intent methods; which constructor ran decides which object
     * starts the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChooseBloodGlucoseUnitActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseBloodGlucoseUnitActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so startForResult
         * can deliver the result to that fragment.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseBloodGlucoseUnitActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseBloodGlucoseUnitActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the support fragment, then the platform fragment, then an Activity context. A
         * plain Context cannot receive a result, so in that case it only starts the activity and
         * requestCode goes unused. Example: when built from an androidx Fragment, fragmentSupport_
         * is non-null, so that fragment's startActivityForResult receives requestCode.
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

    }

}
