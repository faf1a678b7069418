/*
 * Subclass that carries out ContactSupportActivity's annotations. It injects the application and
 * bean fields, reads the screen and otherData extras, binds the views, wires the send button and
 * runs init. onCreate installs this instance's OnViewChangedNotifier while init_ runs, then
 * restores the previous one; the later setContentView fires the notifier, which calls
 * onViewChanged. updateUi and clearTextFields are rerouted onto the UI thread, while
 * sendSupportRequest and fetchCurrentUser run on BackgroundExecutor. IntentBuilder_ starts this
 * activity with the two extras under the keys SCREEN_EXTRA and OTHER_DATA_EXTRA.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.shared.model.SupportRequestDTO;
import eu.tellatro.shared.model.UserDTO;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSupportActivity_
    extends ContactSupportActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * Keys for the intent extras; they match the literal keys used by IntentBuilder_.screen and
     * otherData.
     */
    public final static String SCREEN_EXTRA = "screen";
    public final static String OTHER_DATA_EXTRA = "otherData";
    /**
     * Per-instance notifier; the listener registered in init_ is attached to it and fired from
     * each setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store behind getBean and putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the static registration in init_ attaches to it; the
        // previous one is restored right after super.onCreate.
        final OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are injected before super.onCreate, so beans and extras are ready for any code
        // running inside it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Inflating the layout here triggers onViewChanged, so view binding and init() happen at
        // the end of onCreate.
        setContentView(R.layout.activity_contact_support);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return findViewById(resId);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application and both beans are obtained through their static getters, the beans with
        // this activity as context.
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the content view rebinds the fields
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

    /**
     * Entry points: callers chain screen and otherData on the returned builder before starting.
     */
    public static ContactSupportActivity_ .IntentBuilder_ intent(Context context) {
        return new ContactSupportActivity_ .IntentBuilder_(context);
    }

    public static ContactSupportActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ContactSupportActivity_ .IntentBuilder_(fragment);
    }

    public static ContactSupportActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ContactSupportActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null for a class never put. putBean replaces any earlier bean of
        // the same class.
        return ((T) beans_.get(clazz));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field becomes null if the current layout lacks that id; the click listener is only
        // attached when the button was found.
        nameEditText = ((EditText) hasViews.internalFindViewById(R.id.nameEditText));
        emailAddressEditText = ((EditText) hasViews.internalFindViewById(R.id.emailAddressEditText));
        subjectEditText = ((EditText) hasViews.internalFindViewById(R.id.subjectEditText));
        messageEditText = ((EditText) hasViews.internalFindViewById(R.id.messageEditText));
        supportSendButton = ((FancyButton) hasViews.internalFindViewById(R.id.supportSendButton));
        if (supportSendButton!= null) {
            supportSendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactSupportActivity_.this.handleSendButtonClick();
                }
            });
        }
        // init() runs only after all fields are assigned, which it and fetchCurrentUser rely on.
        init();
    }

    private void injectExtras_() {
        // Absent keys leave the fields untouched, so screen and otherData stay null on a first
        // launch without them.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SCREEN_EXTRA)) {
                screen = extras_.getString(SCREEN_EXTRA);
            }
            if (extras_.containsKey(OTHER_DATA_EXTRA)) {
                // Unchecked cast of the Serializable extra; a value of another type fails here
                // with ClassCastException.
                otherData = ((HashMap<String,String> ) extras_.getSerializable(OTHER_DATA_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras keeps screen and otherData in step with a replacement intent; a field
        // already set keeps its value if the new intent lacks that key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void updateUi(final UserDTO user) {
        // Posted to the main thread with zero delay, so callers may be on any thread, such as a
        // network callback.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactSupportActivity_.super.updateUi(user);
            }
        }, 0);
    }

    @Override
    protected void clearTextFields() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactSupportActivity_.super.clearTextFields();
            }
        }, 0);
    }

    @Override
    protected void sendSupportRequest(final SupportRequestDTO supportRequestDTO) {
        // Runs the parent body on a background executor thread; any throwable goes to the default
        // uncaught exception handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactSupportActivity_.super.sendSupportRequest(supportRequestDTO);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void fetchCurrentUser() {
        // Same background wrapping as sendSupportRequest; init() calls this, so the user fetch
        // does not block the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactSupportActivity_.super.fetchCurrentUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch Intent for this activity and remembers which fragment, if any, should
     * receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactSupportActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactSupportActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context and keeps the fragment so startForResult can
            // route through it.
            super(fragment.getActivity(), ContactSupportActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ContactSupportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of precedence: support fragment, then platform fragment, then an Activity
            // context through ActivityCompat; a non-Activity context can only start the activity,
            // so requestCode is dropped and no result comes back.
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

        /**
         * Stores the value under "screen", which injectExtras_ reads back.
         */
        public IntentBuilder_ screen(String screen) {
            return super.extra("screen", screen);
        }

        public IntentBuilder_ otherData(HashMap<String, String> otherData) {
            return super.extra("otherData", otherData);
        }
    }

}
