/*
 * Activity subclass that gives ChooseUnitActivity its injected modules, views and click handlers,
 * and moves updateMeasurementSystem onto a background thread. During onCreate, init_ registers
 * this object as a view listener and fills the navigation and web server fields. setContentView
 * then notifies that listener, so onViewChanged binds the progress bar and both buttons once the
 * layout exists. The nested IntentBuilder_ starts the activity from a Context, a platform Fragment
 * or an AndroidX Fragment, and routes the result back to whichever one built it.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseUnitActivity_
    extends ChooseUnitActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while this activity initialises and calls them each time a
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity bean store behind getBean and putBean; it is keyed by class, so a second
     * putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registerOnViewChangedListener adds to whichever notifier is current, so this
        // one is installed while init_ runs and the previous one is restored afterwards; without
        // the swap, the listener would land in another notifier and view binding here would never
        // fire.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate so the superclass sees the injected fields first; the
        // overridden setContentView below fires onViewChanged.
        setContentView(R.layout.activity_choose_unit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller assigning the result to the wrong view type gets a
        // ClassCastException at the assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        navigation = NavigationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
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

    public static ChooseUnitActivity_.IntentBuilder_ intent(Context context) {
        return new ChooseUnitActivity_.IntentBuilder_(context);
    }

    public static ChooseUnitActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ChooseUnitActivity_.IntentBuilder_(fragment);
    }

    public static ChooseUnitActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ChooseUnitActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class was stored.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id, which is why the buttons are
        // checked before listeners are attached.
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        button1 = hasViews.internalFindViewById(R.id.button1);
        button2 = hasViews.internalFindViewById(R.id.button2);
        if (button1 != null) {
            button1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChooseUnitActivity_.this.button1Clicked();
                }

            });
        }
        if (button2 != null) {
            button2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChooseUnitActivity_.this.button2Clicked();
                }

            });
        }
    }

    @Override
    void updateMeasurementSystem(final int measurementSystem) {
        // Queues the superclass work and returns at once, so the superclass body runs off the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ChooseUnitActivity_.super.updateMeasurementSystem(measurementSystem);
                } catch (Throwable e) {
                    // Hands any failure to the default uncaught-exception handler, so it surfaces
                    // like an uncaught exception on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Remembers the fragment it was built from, if any, so that the result is delivered to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChooseUnitActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseUnitActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseUnitActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseUnitActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in priority order: AndroidX fragment, platform fragment, then an
         * Activity context. A plain Context cannot receive a result, so startActivity is used and
         * requestCode is dropped; for example, building from an Application context with
         * requestCode 5 simply launches the activity.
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
