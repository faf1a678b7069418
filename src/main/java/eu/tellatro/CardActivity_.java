/*
 * Extends CardActivity to fill in its services, intent extras and view before the parent's logic
 * runs, and to move some parent methods onto the UI thread or a background thread. onCreate puts
 * this activity's own view notifier in place while init_ registers the listener, looks up the
 * services and reads the extras. super.onCreate then runs, the previous notifier is restored, and
 * the layout is set. Each setContentView overload sends a notification, and onViewChanged then
 * binds containerForCardFragment and calls init(). IntentBuilder_ writes the same four extra keys
 * and starts the activity from a context, a platform fragment or an androidx fragment.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.shared.model.CardDTO;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;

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

public final class CardActivity_
    extends CardActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys. injectExtras_ and the builder setters repeat these strings as literals, so a key
     * changed here must also be changed there.
     */
    public final static String STATE_EXTRA = "state";
    public final static String CARD_LIST_EXTRA = "cardList";
    public final static String IS_CHIEF_COMPLAITS_SCREEN_EXTRA = "isChiefComplaitsScreen";
    public final static String DIAGNOSTIC_TEST_RESULT_EXTRA = "diagnosticTestResult";
    /**
     * Notifier owned by this activity. Only listeners registered while it is installed, which
     * means during init_, get its view-change callbacks.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by exact class. A class that was never put returns null,
     * and putting the same class again replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerOnViewChangedListener in init_ attaches
        // to this activity's notifier. Restoring the previous one afterwards keeps later
        // registrations out of it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that app, webServerService, navigation and the extra
        // fields are already set when CardActivity's own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies, which runs onViewChanged and then init(). So
        // init() always runs after the container view has been looked up.
        setContentView(R.layout.activity_card);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after inflation, so the lookups in onViewChanged can find the new
        // views.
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

    public static CardActivity_.IntentBuilder_ intent(Context context) {
        return new CardActivity_.IntentBuilder_(context);
    }

    public static CardActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CardActivity_.IntentBuilder_(supportFragment);
    }

    public static CardActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new CardActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Unchecked cast: a bean stored with a mismatched type fails only where the caller uses
        // the result.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no such id, null is assigned. init() then runs with whatever was
        // found.
        containerForCardFragment = ((FrameLayout) hasViews.internalFindViewById(R.id.containerForCardFragment));
        init();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent has no extras, so that case leaves every field
        // untouched.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A field is overwritten only when its key is present. After setIntent, a field keeps
            // its earlier value if the new intent lacks that key.
            if (extras_.containsKey("diagnosticTestResult")) {
                diagnosticTestResult = ((DiagnosticTestResultDTO) extras_.getSerializable("diagnosticTestResult"));
            }
            if (extras_.containsKey("cardList")) {
                cardList = ((ArrayList<CardDTO> ) extras_.getSerializable("cardList"));
            }
            if (extras_.containsKey("state")) {
                state = ((State) extras_.getSerializable("state"));
            }
            if (extras_.containsKey("isChiefComplaitsScreen")) {
                isChiefComplaitsScreen = extras_.getBoolean("isChiefComplaitsScreen");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again, so the fields follow the latest intent passed here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    void showCardFragment(final DiagnosticTestResultDTO diagnosticResult) {
        // Passes the parent's method to the UI-thread executor with an empty id and zero delay, so
        // it can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The qualified super call runs CardActivity's body, not this override, which
                // would recurse.
                CardActivity_ .super .showCardFragment(diagnosticResult);
            }
        }
        , 0L);
    }

    void showCardFragment(final ArrayList<CardDTO> cardList, final boolean hasBack, final String title) {
        // Same UI-thread hand-off for the list variant. The final parameters are captured by the
        // runnable.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardActivity_ .super .showCardFragment(cardList, hasBack, title);
            }
        }
        , 0L);
    }

    void fetchTestComplexResult() {
        // Runs the parent's fetch on the background executor with empty id and serial and no
        // delay, so the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CardActivity_ .super .fetchTestComplexResult();
                } catch (Throwable e) {
                    // Any Throwable from the fetch goes to the process-wide default
                    // uncaught-exception handler, with the worker thread as the source.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CardActivity_.IntentBuilder_>
    {

        /**
         * Set by the matching constructor, with at most one of the two non-null. startForResult
         * uses them to choose how to launch.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CardActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CardActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is androidx fragment, then platform fragment, then an Activity context.
            // A plain non-Activity context uses startActivity, which takes no request code, so no
            // result comes back.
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
         * Set diagnosticTestResult extra
         * 
         * 
         */
        public CardActivity_.IntentBuilder_ diagnosticTestResult(DiagnosticTestResultDTO diagnosticTestResult) {
            // The key must match the one injectExtras_ checks. Each setter returns this builder
            // for chaining.
            return ((CardActivity_.IntentBuilder_) super.extra("diagnosticTestResult", diagnosticTestResult));
        }

        /**
         * Set cardList extra
         * 
         * 
         */
        public CardActivity_.IntentBuilder_ cardList(ArrayList<CardDTO> cardList) {
            return ((CardActivity_.IntentBuilder_) super.extra("cardList", cardList));
        }

        /**
         * Set state extra
         * 
         * 
         */
        public CardActivity_.IntentBuilder_ state(State state) {
            return ((CardActivity_.IntentBuilder_) super.extra("state", state));
        }

        /**
         * Set isChiefComplaitsScreen extra
         * 
         * 
         */
        public CardActivity_.IntentBuilder_ isChiefComplaitsScreen(boolean isChiefComplaitsScreen) {
            return ((CardActivity_.IntentBuilder_) super.extra("isChiefComplaitsScreen", isChiefComplaitsScreen));
        }

    }

}
