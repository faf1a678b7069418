/*
 * Wires the profile screen: it assigns the shared singletons and reads the deeplink extra before
 * the superclass onCreate runs. It then sets the layout, and the view-change callback finds the
 * fragment container and calls init. It inflates the options menu and looks up its items before
 * the base menu setup reads them. Fragment and field methods are moved onto the UI thread, and the
 * network calls run on a background executor. A nested builder makes launch intents carrying the
 * deeplink flag and chooses which component starts the activity for a result.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule_;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.registration.enums.RegistrationField;

import java.io.File;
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

public final class EditProfileActivity_
    extends EditProfileActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is made current during init_ and super.onCreate so that listener
        // registration lands on it; the previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which calls onViewChanged and so init; the
        // dependencies are already assigned by then.
        setContentView(R.layout.activity_edit_profile);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the current notifier, which onCreate has just swapped to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        firebaseModule = FirebaseRegistrationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        roleManager = RoleManager_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        // Extras are read before init runs, so fromDeeplink is set before the user fetch builds
        // the fragment.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so view lookup and init run whichever overload
        // is used.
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

    public static EditProfileActivity_.IntentBuilder_ intent(Context context) {
        return new EditProfileActivity_.IntentBuilder_(context);
    }

    public static EditProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EditProfileActivity_.IntentBuilder_(fragment);
    }

    public static EditProfileActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new EditProfileActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The container must be found before init, because init's fetch ends in fragment
        // transactions into it.
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.fragmentContainer));
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu items are looked up before calling the base method, which reads menuSearch and
        // menuPass at once.
        getMenuInflater().inflate(R.menu.menu_diagnoses, menu);
        this.menu = menu;
        menuSearch = menu.findItem(R.id.search);
        menuPass = menu.findItem(R.id.pass);
        return super.onCreateOptionsMenu(menu);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // fromDeeplink keeps its default of false unless the extra is present.
            if (extras_.containsKey(FROM_DEEPLINK_EXTRA)) {
                this.fromDeeplink = (boolean)(extras_.getBoolean(FROM_DEEPLINK_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-reads the deeplink flag into the field.
        injectExtras_();
    }

    @Override
    protected void setUserProfilePictureUrl(final String url) {
        // The URL update is posted to the UI thread with no delay, whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditProfileActivity_.super.setUserProfilePictureUrl(url);
            }
        }, 0L);
    }

    @Override
    protected void showCurrentFragment(final androidx.fragment.app.Fragment fragment) {
        // The fragment transaction is posted to the UI thread, whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditProfileActivity_.super.showCurrentFragment(fragment);
            }
        }, 0L);
    }

    @Override
    protected void showComplexFieldItems(final RegistrationField field, final boolean continueWithUniversity) {
        // The list swap and the searcher update are posted to the UI thread, whichever thread
        // calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditProfileActivity_.super.showComplexFieldItems(field, continueWithUniversity);
            }
        }, 0L);
    }

    @Override
    protected void uploadProfileImage(final File image) {
        // The upload runs on a background executor, and any throwable is passed to the default
        // uncaught exception handler instead of being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditProfileActivity_.super.uploadProfileImage(image);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchCurrentUser() {
        // The user fetch runs on a background executor, with failures reported to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditProfileActivity_.super.fetchCurrentUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds launch intents for this activity from a context or from either kind of fragment, so
     * the result can be routed back to the caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditProfileActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The support fragment is tried first, then the platform fragment, then an Activity
         * context; a plain context can only start the activity, and no result comes back.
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

        public EditProfileActivity_.IntentBuilder_ fromDeeplink(boolean fromDeeplink) {
            // Stores the flag under FROM_DEEPLINK_EXTRA, which injectExtras_ reads back.
            return super.extra(FROM_DEEPLINK_EXTRA, fromDeeplink);
        }

    }

    /**
     * Extra key shared by the intent builder and injectExtras_.
     */
    public final static String FROM_DEEPLINK_EXTRA = "fromDeeplink";
    /**
     * Maps each class to one bean; getBean casts the stored object without checking it.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();

}
