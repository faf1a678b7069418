/*
 * Subclass that connects SolvedPatientActivity to AndroidAnnotations. In onCreate it registers for
 * view changes, stores the application singleton and copies sessionId and userID from the intent
 * extras. It then runs super.onCreate and inflates activity_solved_patient; the setContentView
 * override looks up fragmentContainer and calls init, which needs all of these set. The static
 * IntentBuilder_ creates the launching intent from a Context or either fragment type, carries the
 * two ids as string extras, and decides who issues a start-for-result request.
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SolvedPatientActivity_
    extends SolvedPatientActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier before init_ makes the registration there target
        // it; the previous notifier is restored once super.onCreate returns, so global notifier
        // state is as before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Init ordering depends on this line: it fires onViewChanged, so fragment setup happens
        // during onCreate, after the extras and app are set.
        setContentView(R.layout.activity_solved_patient);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The generic cast is unchecked; a view of another type fails where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = CoreApplication_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so setting the layout again would look up the
        // container and run init again, where showResultsFragment reuses the fragment it finds.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        super.setContentView(view, lp);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SolvedPatientActivity_ .IntentBuilder_ intent(Context context) {
        return new SolvedPatientActivity_ .IntentBuilder_(context);
    }

    public static SolvedPatientActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new SolvedPatientActivity_ .IntentBuilder_(supportFragment);
    }

    public static SolvedPatientActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SolvedPatientActivity_ .IntentBuilder_(fragment);
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public<T> T getBean(Class<T> clazz_) {
        // Returns null for a class that was never stored.
        return ((T) beans_.get(clazz_));
    }

    @Override
    public<T> void putBean(Class<T> clazz_, T bean) {
        beans_.put(clazz_, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fragmentContainer = hasViews.internalFindViewById(R.id.fragmentContainer);
        init();
    }

    private void injectExtras_() {
        // Each string is copied only when its key exists; otherwise the field keeps its value,
        // null on first launch, and the fragment is built with that null.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("sessionId")) {
                sessionId = extras_.getString("sessionId");
            }
            if (extras_.containsKey("userID")) {
                userID = extras_.getString("userID");
            }
        }
    }

    public final static String SESSION_ID_EXTRA = "sessionId";
    public final static String USER_ID_EXTRA = "userID";

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes both ids from a new intent without rerunning init, so the shown fragment keeps
        // the ids it was created with.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SolvedPatientActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SolvedPatientActivity_ .class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SolvedPatientActivity_ .class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SolvedPatientActivity_ .class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, platform fragment, Activity context; a plain
            // Context can only start the activity, so the request code is dropped and no result
            // returns.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter is built on the builder's context, so a fragment-started launch
            // still uses the fragment's activity.
            return new PostActivityStarter(context);
        }

        public SolvedPatientActivity_ .IntentBuilder_ sessionId(String sessionId) {
            // These keys match those read in injectExtras_; with any other key the field would
            // stay unset.
            return ((SolvedPatientActivity_ .IntentBuilder_) super.extra("sessionId", sessionId));
        }

        public SolvedPatientActivity_ .IntentBuilder_ userID(String userID) {
            return ((SolvedPatientActivity_ .IntentBuilder_) super.extra("userID", userID));
        }

    }

}
