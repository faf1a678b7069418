/*
 * Subclass that wires SettingsActivity into AndroidAnnotations. Before super.onCreate it takes the
 * application singleton and copies the id and otherData extras into fields. It then inflates
 * activity_settings, finds fragmentContainer and calls init. Because init runs from onViewChanged,
 * which setContentView triggers, the fields init reads are already set. A static builder creates
 * launch intents from a Context or from either fragment type and carries the two extras. For
 * result requests it routes through the fragment when one was supplied.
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

public final class SettingsActivity_
    extends SettingsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must come before init_, since registerOnViewChangedListener attaches
        // to the current notifier; restoring the previous one afterwards returns the global
        // notifier state to what it was before onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Each setContentView override notifies after inflation, so this call is what binds the
        // container and runs init.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // app is assigned before super.onCreate and before the layout is set, so it is already
        // available when init runs.
        this.app = CoreApplication_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static SettingsActivity_ .IntentBuilder_ intent(Context context) {
        return new SettingsActivity_ .IntentBuilder_(context);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new SettingsActivity_ .IntentBuilder_(supportFragment);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SettingsActivity_ .IntentBuilder_(fragment);
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public<T> T getBean(Class<T> clazz_) {
        // Unchecked lookup; a class never stored with putBean yields null.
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
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("id")) {
                // Each extra is copied only when its key is present, so a missing key leaves the
                // field as it was.
                id = extras_.getString("id");
            }
            if (extras_.containsKey("otherData")) {
                // Only the HashMap type is checked at runtime; entries that are not Strings would
                // surface later, where the values are read.
                otherData = ((HashMap<String, String> ) extras_.getSerializable("otherData"));
            }
        }
    }

    public final static String OTHER_DATA_EXTRA = "otherData";
    public final static String ID_EXTRA = "id";

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes id and otherData but does not call init again.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_ .class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_ .class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_ .class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context; any other
            // context starts without a request code, so no result is delivered.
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
            return new PostActivityStarter(context);
        }

        public SettingsActivity_ .IntentBuilder_ id(String id) {
            // Writes the extra under the key injectExtras_ reads; otherData below does the same
            // for its map.
            return ((SettingsActivity_ .IntentBuilder_) super.extra("id", id));
        }

        public SettingsActivity_ .IntentBuilder_ otherData(HashMap<String, String> otherData) {
            return ((SettingsActivity_ .IntentBuilder_) super.extra("otherData", otherData));
        }

    }

}
