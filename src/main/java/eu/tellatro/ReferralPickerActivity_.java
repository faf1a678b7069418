/*
 * Extends ReferralPickerActivity with its setup. Before the parent's onCreate it registers a view
 * notifier and fills the database access, web server service, database manager and navigation
 * module fields, then sets the referral picker layout. That layout triggers onViewChanged, which
 * binds the fragment container and only then calls the parent's init. createAlertDialog is posted
 * to the UI thread and sendReferral handed to a background executor, so callers on any thread can
 * invoke them. IntentBuilder_ builds the launch intent, which carries no extras.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.db.DatabaseManager_;
import eu.tellatro.db.UserSpecializationsDatabaseAccess_;
import eu.tellatro.db.model.Referrals;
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

public final class ReferralPickerActivity_
    extends ReferralPickerActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Receives the listener registered in init_ and is notified by each setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored through putBean, keyed by class; getBean returns null for a class never stored.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so init_'s registration lands on it; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection precedes super.onCreate so the parent's onCreate already sees
        // webServerService, databaseManager and mainNavigation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged and so init, which needs the views
        // present.
        setContentView(R.layout.activity_referral_picker);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        databaseAccess = UserSpecializationsDatabaseAccess_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        databaseManager = DatabaseManager_.getInstance_(this);
        mainNavigation = NavigationModule_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation means onViewChanged finds the container.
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

    public static ReferralPickerActivity_ .IntentBuilder_ intent(Context context) {
        return new ReferralPickerActivity_ .IntentBuilder_(context);
    }

    public static ReferralPickerActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ReferralPickerActivity_ .IntentBuilder_(fragment);
    }

    public static ReferralPickerActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ReferralPickerActivity_ .IntentBuilder_(fragment);
    }

    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned before init, which uses the container's id for its fragment transaction.
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.fragmentContainer));
        init();
    }

    @Override
    protected void createAlertDialog() {
        // Posts the parent's dialog creation to the UI thread, so onError can be called from a
        // network callback thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReferralPickerActivity_.super.createAlertDialog();
            }

        }
        , 0L);
    }

    @Override
    public void sendReferral(final Referrals referral, final boolean retry) {
        // Returns at once; the request is built and enqueued on a background thread, and a retry
        // from the dialog event also takes this path.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ReferralPickerActivity_.super.sendReferral(referral, retry);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReferralPickerActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReferralPickerActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReferralPickerActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ReferralPickerActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then framework fragment, then an Activity
            // context; only the constructor used sets a fragment field.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so the activity is
                        // started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
