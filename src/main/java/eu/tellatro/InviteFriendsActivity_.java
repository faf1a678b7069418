/*
 * Wires InviteFriendsActivity to its dependencies, its intent extras and its views, and moves
 * three base-class methods onto a background executor and bind() onto the UI thread. onCreate
 * first installs this activity's own view-change notifier, then injects the singletons and extras,
 * runs the base onCreate and restores the previous notifier. Setting the layout then fires
 * onViewChanged, which looks up the views, attaches the send button's click handler and calls init
 * last. IntentBuilder_ builds the launching intent with the type, id and game-state extras and
 * starts it from a context, a framework fragment or a support fragment.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;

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

public final class InviteFriendsActivity_
    extends InviteFriendsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_ and IntentBuilder_, so renaming one on only one side
     * stops that extra from reaching the activity.
     */
    public final static String GAME_STATE_EXTRA = "gameState";
    public final static String ID_EXTRA = "id";
    public final static String TYPE_EXTRA = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts empty, so getBean returns null for any class that was never passed to putBean.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration inside init_ land on onViewChangedNotifier_ instead of
        // whatever notifier was current, and the old notifier is put back once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so app, webServerService, navigation and the extras are
        // already set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call comes after super.onCreate and, through the override below, triggers
        // onViewChanged and therefore init.
        setContentView(R.layout.activity_invite_friends);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed at this moment, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies only after the super call so the view lookups see the new layout;
        // calling setContentView a second time re-runs onViewChanged, which rebinds the views and
        // calls init again.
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

    public static InviteFriendsActivity_ .IntentBuilder_ intent(Context context) {
        return new InviteFriendsActivity_ .IntentBuilder_(context);
    }

    public static InviteFriendsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new InviteFriendsActivity_ .IntentBuilder_(fragment);
    }

    public static InviteFriendsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new InviteFriendsActivity_ .IntentBuilder_(supportFragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast: the caller gets back whatever object putBean stored under this class
        // key.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // A view id missing from the layout yields null; only sendInvitesButton is null-checked
        // before use.
        emailFieldsHolder = ((LinearLayout) hasViews.internalFindViewById(R.id.emailFieldsHolder));
        sendInvitesButton = ((FancyButton) hasViews.internalFindViewById(R.id.sendInvitesButton));
        topText = ((TextView) hasViews.internalFindViewById(R.id.topText));
        bottomText = ((TextView) hasViews.internalFindViewById(R.id.bottomText));
        disclaimerText = ((TextView) hasViews.internalFindViewById(R.id.disclaimerText));
        sendInvitesButtonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.sendInvitesButtonContainer));
        if (sendInvitesButton!= null) {
            sendInvitesButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InviteFriendsActivity_ .this.sendInvitesButton();
                }

            }
            );
        }
        // Called after every view field has been assigned, so init can rely on the lookups above
        // having run.
        init();
    }

    private void injectExtras_() {
        // Only keys present in the bundle are copied, so a missing key, or a null bundle, leaves
        // the matching field at its previous value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = ((InviteFriendsActivity.Type) extras_.getSerializable(TYPE_EXTRA));
            }
            if (extras_.containsKey(ID_EXTRA)) {
                id = ((String) extras_.getString(ID_EXTRA));
            }
            if (extras_.containsKey(GAME_STATE_EXTRA)) {
                gameState = ((GameStateDTO.GameState) extras_.getSerializable(GAME_STATE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects extras so the fields follow the new intent, but a key absent from the new
        // intent keeps the value taken from the old one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void bind() {
        // Posts the base bind to the main thread with no delay, so this call returns before the
        // base bind has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InviteFriendsActivity_ .super.bind();
            }

        }
        , 0L);
    }

    @Override
    protected void getInviteFriendsScreenInfo() {
        // Runs the base method on BackgroundExecutor with no delay and returns at once; callers
        // must not expect its work to be done on return.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    InviteFriendsActivity_ .super.getInviteFriendsScreenInfo();
                } catch (Throwable e) {
                    // A failure in the background task goes to the thread's default
                    // uncaught-exception handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void setInviteFriendsScreenInfo() {
        // Same background hand-off and error routing as getInviteFriendsScreenInfo.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    InviteFriendsActivity_ .super.setInviteFriendsScreenInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void skip() {
        // Same background hand-off; skip returns before the base skip has finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    InviteFriendsActivity_ .super.skip();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder that fills the intent's extras and picks how the activity is started.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<InviteFriendsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InviteFriendsActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the builder's context, and the fragment is kept
            // so results come back to it.
            super(fragment.getActivity(), InviteFriendsActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), InviteFriendsActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ == null) {
                    // With a plain non-Activity context the fallback is startActivity, which drops
                    // requestCode, so no result is delivered.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            // Returned for any of the launch paths above, built on the builder's context.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the same key that injectExtras_ reads back.
         */
        public InviteFriendsActivity_ .IntentBuilder_ type(InviteFriendsActivity.Type type) {
            return super.extra(TYPE_EXTRA, type);
        }

        public InviteFriendsActivity_ .IntentBuilder_ id(String id) {
            return super.extra(ID_EXTRA, id);
        }

        public InviteFriendsActivity_ .IntentBuilder_ gameState(GameStateDTO.GameState gameState) {
            return super.extra(GAME_STATE_EXTRA, gameState);
        }

    }

}
