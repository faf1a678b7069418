/*
 * PracticeActivity_ extends PracticeActivity and fills in its dependencies, intent extras, saved
 * state and views before the parent's logic runs. onCreate installs this activity's view notifier,
 * injects the application, web service and navigation module, and reads extras and then any saved
 * bundle, all before calling the parent's onCreate. Setting the content view then triggers
 * onViewChanged, which binds the views, wires the button click and calls init(). Two parent
 * methods are re-posted to the main thread and four are run on the background executor.
 * IntentBuilder_ puts extras under the same keys that injectExtras_ reads, so callers and this
 * activity agree on names.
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
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.shared.model.FeedDTO;
import eu.tellatro.shared.model.PatientDTO;
import eu.tellatro.shared.model.ScoreDTO;

import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PracticeActivity_
    extends PracticeActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String BACK_NAVIGATION_IS_DISABLED_EXTRA = "backNavigationIsDisabled";
    public final static String SPECIALIZATION_EXTRA = "specialization";
    public final static String SPECIALIZATION_MODE_EXTRA = "specializationMode";
    public final static String PATIENT_EXTRA = "patient";
    public final static String FEED_EXTRA = "feed";
    public final static String SCORE_EXTRA = "score";
    public final static String STATE_EXTRA = "state";
    public final static String GAME_STATE_EXTRA = "gameState";
    /**
     * Owned by this activity; every setContentView overload notifies it after the parent call, so
     * views are bound again each time content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are stored by class; getBean returns null for a class never put, and putBean for an
     * existing class replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made the current one for the whole of init_ and super.onCreate, so the
        // static registration in init_ lands on it. The previous notifier is put back afterwards
        // so later activities do not share it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees injected services,
        // extras and restored state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes last, so the view binding and the init() call it triggers find every field already
        // filled.
        setContentView(R.layout.activity_practice);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the caller uses the result, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // The static call registers with whichever notifier is current, which here is
        // onViewChangedNotifier_ because of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        // Extras are read before saved state, so on recreation the saved specialization,
        // specializationMode, patient, score and state overwrite the extras. feed, gameState and
        // backNavigationIsDisabled come only from extras; orderedExaminations and
        // selectedDiagnoses come only from saved state.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification is sent after the parent call so that findViewById can reach the newly
        // inflated views.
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
     * Entry point for starting this screen, e.g. intent(ctx).patient(p).score(s).start(), with
     * extras chained on the builder.
     */
    public static PracticeActivity_ .IntentBuilder_ intent(Context context) {
        return new PracticeActivity_ .IntentBuilder_(context);
    }

    public static PracticeActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new PracticeActivity_ .IntentBuilder_(supportFragment);
    }

    public static PracticeActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PracticeActivity_ .IntentBuilder_(fragment);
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
        // A view whose id is missing from the layout leaves its field null.
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.fragmentContainer));
        fab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        fabLabelText = ((AutofitTextView) hasViews.internalFindViewById(R.id.fabLabelText));
        // The click handler is attached only when the layout contains the button.
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PracticeActivity_ .this.clickToFab();
                }

            }
            );
        }
        // init() runs after all four view fields are set, and again on every later setContentView.
        init();
    }

    private void injectExtras_() {
        // Each key is copied only if present, so absent keys keep the field's current value rather
        // than resetting it.
        Bundle extras_ = (getIntent().getExtras());
        if (extras_!= null) {
            if (extras_.containsKey(BACK_NAVIGATION_IS_DISABLED_EXTRA)) {
                backNavigationIsDisabled = extras_.getBoolean(BACK_NAVIGATION_IS_DISABLED_EXTRA);
            }
            if (extras_.containsKey(SPECIALIZATION_EXTRA)) {
                specialization = extras_.getInt(SPECIALIZATION_EXTRA);
            }
            if (extras_.containsKey(SPECIALIZATION_MODE_EXTRA)) {
                specializationMode = extras_.getInt(SPECIALIZATION_MODE_EXTRA);
            }
            if (extras_.containsKey(PATIENT_EXTRA)) {
                patient = ((PatientDTO) extras_.getSerializable(PATIENT_EXTRA));
            }
            if (extras_.containsKey(FEED_EXTRA)) {
                feed = ((FeedDTO) extras_.getSerializable(FEED_EXTRA));
            }
            if (extras_.containsKey(SCORE_EXTRA)) {
                score = ((ScoreDTO) extras_.getSerializable(SCORE_EXTRA));
            }
            if (extras_.containsKey(STATE_EXTRA)) {
                // The Serializable casts throw ClassCastException if a caller stored a different
                // type under one of these keys.
                state = ((State) extras_.getSerializable(STATE_EXTRA));
            }
            if (extras_.containsKey(GAME_STATE_EXTRA)) {
                gameState = ((GameStateDTO.GameState) extras_.getSerializable(GAME_STATE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Called on a new intent: keys present in it overwrite the fields, and keys it lacks keep
        // their old values.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match restoreSavedInstanceState_ exactly. This bundle is separate from
        // the intent extras even where the key strings are equal.
        savedInstanceState.putInt("specialization", specialization);
        savedInstanceState.putInt("specializationMode", specializationMode);
        savedInstanceState.putStringArrayList("orderedExaminations", orderedExaminations);
        savedInstanceState.putSerializable("patient", patient);
        savedInstanceState.putSerializable("score", score);
        savedInstanceState.putSerializable("state", state);
        savedInstanceState.putSerializable("selectedDiagnoses", selectedDiagnoses);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation, so the extras values stand.
        if (savedInstanceState == null) {
            return ;
        }
        // getInt returns 0 for a missing key, and the object getters return null.
        specialization = savedInstanceState.getInt("specialization");
        specializationMode = savedInstanceState.getInt("specializationMode");
        orderedExaminations = savedInstanceState.getStringArrayList("orderedExaminations");
        patient = ((PatientDTO) savedInstanceState.getSerializable("patient"));
        score = ((ScoreDTO) savedInstanceState.getSerializable("score"));
        state = ((State) savedInstanceState.getSerializable("state"));
        selectedDiagnoses = ((Diagnoses) savedInstanceState.getSerializable("selectedDiagnoses"));
    }

    @Override
    void donePatient(final GameStateDTO status) {
        // The parent's work is posted through the UI executor, so the caller returns without
        // waiting and the parent method can touch views. showPracticeResult below uses the same
        // pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PracticeActivity_ .super.donePatient(status);
            }

        }, 0L);
    }

    @Override
    protected void showPracticeResult(final ScoreDTO finalScore, final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PracticeActivity_ .super.showPracticeResult(finalScore, error);
            }

        }, 0L);
    }

    @Override
    protected void skipTheScreen(final boolean isDiagnose) {
        // The parent's logic runs on the background executor and the caller returns at once, so
        // this must not touch views directly. finishPatient, sendDiagnoses and fetchStatus below
        // follow the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PracticeActivity_.super.skipTheScreen(isDiagnose);
                } catch (Throwable e) {
                    // Any throwable is handed to the thread's default uncaught-exception handler
                    // instead of disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void finishPatient(final int id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PracticeActivity_.super.finishPatient(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void sendDiagnoses(final Diagnoses selectedDiagnoses, final boolean isBaseDiagnose, final String limit) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PracticeActivity_.super.sendDiagnoses(selectedDiagnoses, isBaseDiagnose, limit);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void fetchStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PracticeActivity_.super.fetchStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the Intent for this activity and decides how to launch it, based on which constructor
     * was used.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PracticeActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PracticeActivity_ .class);
        }

        /**
         * The fragment's activity is the context, and the fragment is kept so it receives the
         * result.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PracticeActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PracticeActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in order: support fragment, platform fragment, Activity
            // context, and otherwise a plain startActivity that discards requestCode.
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
            // Returned so the caller can chain follow-up actions on the same context.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads back; a setter not
         * called leaves that field at its default in the new activity.
         */
        public PracticeActivity_ .IntentBuilder_ backNavigationIsDisabled(boolean backNavigationIsDisabled) {
            return super.extra(BACK_NAVIGATION_IS_DISABLED_EXTRA, backNavigationIsDisabled);
        }

        public PracticeActivity_ .IntentBuilder_ specialization(int specialization) {
            return super.extra(SPECIALIZATION_EXTRA, specialization);
        }

        public PracticeActivity_ .IntentBuilder_ specializationMode(int specializationMode) {
            return super.extra(SPECIALIZATION_MODE_EXTRA, specializationMode);
        }

        public PracticeActivity_ .IntentBuilder_ patient(PatientDTO patient) {
            return super.extra(PATIENT_EXTRA, patient);
        }

        public PracticeActivity_ .IntentBuilder_ feed(FeedDTO feed) {
            return super.extra(FEED_EXTRA, feed);
        }

        public PracticeActivity_ .IntentBuilder_ score(ScoreDTO score) {
            return super.extra(SCORE_EXTRA, score);
        }

        public PracticeActivity_ .IntentBuilder_ state(State state) {
            return super.extra(STATE_EXTRA, state);
        }

        public PracticeActivity_ .IntentBuilder_ gameState(GameStateDTO.GameState gameState) {
            return super.extra(GAME_STATE_EXTRA, gameState);
        }

    }

}
