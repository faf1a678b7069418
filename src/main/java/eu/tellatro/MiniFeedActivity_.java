/*
 * Prepares MiniFeedActivity before its init() runs. onCreate installs this instance's notifier,
 * registers the listener and reads the state and diagnosticTestResult extras before the superclass
 * onCreate. It then restores the earlier notifier and sets the layout. The resulting notification
 * calls onViewChanged, which binds the RecyclerView and calls init(), so init() finds both extras
 * read and the list bound. IntentBuilder_ writes both extras under the keys injectExtras_ reads.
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
import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.shared.model.DiagnosticTestResultDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the state and result extras, binds the list after setContentView and then runs init().
 */
public final class MiniFeedActivity_
    extends MiniFeedActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key pair shared with IntentBuilder_.state and diagnosticTestResult; both sides must use the
     * same strings.
     */
    public final static String STATE_EXTRA = "state";
    public final static String DIAGNOSTIC_TEST_RESULT_EXTRA = "diagnosticTestResult";
    /**
     * Fired by every setContentView overload; this activity registers itself on it in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one bean per class; a later put replaces an earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Reading the extras here, before super.onCreate, means state holds the intent's value, or
        // its HAS_BACK default, by the time the superclass runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations from landing on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notification from this call is what starts init().
        setContentView(R.layout.activity_mini_feed);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // findViewById is already generic here, so no cast is written; a missing id yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call rebinds the list and runs init() again, which builds a fresh adapter each
        // time.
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

    public static MiniFeedActivity_.IntentBuilder_ intent(Context context) {
        return new MiniFeedActivity_.IntentBuilder_(context);
    }

    public static MiniFeedActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MiniFeedActivity_.IntentBuilder_(fragment);
    }

    public static MiniFeedActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MiniFeedActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // init() comes after the bind because it sets the layout manager and adapter on
        // recyclerView.
        init();
    }

    /**
     * An absent state extra keeps the HAS_BACK default.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(STATE_EXTRA)) {
                state = ((CardActivity.State) extras_.getSerializable(STATE_EXTRA));
            }
            if (extras_.containsKey(DIAGNOSTIC_TEST_RESULT_EXTRA)) {
                // The value must deserialize to a DiagnosticTestResultDTO; a missing key leaves
                // the field null.
                diagnosticTestResult = ((DiagnosticTestResultDTO) extras_.getSerializable(DIAGNOSTIC_TEST_RESULT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras from a new intent replace state and diagnosticTestResult, but the list is not
        // refilled until init() runs again.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MiniFeedActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MiniFeedActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context and remembers the fragment for
            // startForResult.
            super(fragment.getActivity(), MiniFeedActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MiniFeedActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment wins over a platform fragment, and either wins over the context;
            // a non-Activity context only starts, with no result.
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
            // The starter carries the context for follow-up calls.
            return new PostActivityStarter(context);
        }

        public MiniFeedActivity_.IntentBuilder_ state(CardActivity.State state) {
            // Stored as a Serializable enum and read back with getSerializable and a cast.
            return super.extra(STATE_EXTRA, state);
        }

        public MiniFeedActivity_.IntentBuilder_ diagnosticTestResult(DiagnosticTestResultDTO diagnosticTestResult) {
            // The result is serialized into the intent, and init() reads its sub-items from the
            // deserialized copy.
            return super.extra(DIAGNOSTIC_TEST_RESULT_EXTRA, diagnosticTestResult);
        }

    }

}
