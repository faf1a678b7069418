/*
 * Wires DiagnosesPickerActivity to its layout, menu and intent extras, and offers a builder for
 * launching it. onCreate injects the patient and diagnosisLists extras first; setContentView then
 * notifies onViewChanged, which binds the views and calls init, so init sees both the extras and
 * the views in place. The menu is inflated here before the parent's onCreateOptionsMenu looks up
 * the search item, and the pass item is handled here while other items fall through to the parent.
 */
package eu.tellatro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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

public final class DiagnosesPickerActivity_ extends DiagnosesPickerActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys shared by injectExtras_ and the intent builder, so values written by one are read
     * by the other.
     */
    public static final String DIAGNOSIS_LISTS_EXTRA = "diagnosisLists";
    public static final String PATIENT_EXTRA = "patient";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so that the registration inside init_ targets this activity's
        // notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and runs init after the
        // extras are already injected.
        setContentView(R.layout.activity_diagnoses_picker);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies listeners, so views are bound whichever overload is
        // used.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Beans keyed by class; getBean returns null for a class never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        root = hasViews.internalFindViewById(R.id.root);
        fragmentContainer = hasViews.internalFindViewById(R.id.fragmentContainer);
        tabLayout = hasViews.internalFindViewById(R.id.main_tab_layout);
        viewPager = hasViews.internalFindViewById(R.id.main_view_pager);
        // init runs only after every view field above is bound, since it uses tabLayout and
        // viewPager.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_diagnoses, menu);
        this.menu = menu;

        menuSearch = menu.findItem(R.id.search);
        menuPass = menu.findItem(R.id.pass);

        // The parent then finds the search item in the menu just inflated.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The pass item is consumed here; the home item and the rest go to the parent's handler.
        if (item.getItemId() == R.id.pass) {
            passPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only keys present overwrite a field; a missing key leaves the field as it was.
            if (extras_.containsKey(PATIENT_EXTRA)) {
                patient = ((eu.tellatro.shared.model.PatientDTO) extras_.getSerializable(PATIENT_EXTRA));
            }
            if (extras_.containsKey(DIAGNOSIS_LISTS_EXTRA)) {
                diagnosisLists = ((java.util.HashMap<java.lang.String, java.lang.String>) extras_.getSerializable(DIAGNOSIS_LISTS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes the fields from its extras, but init is not run again.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DiagnosesPickerActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DiagnosesPickerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DiagnosesPickerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is preferred, then a platform fragment, then an activity context;
            // a plain Context can only start the activity with no result delivered.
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
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ patient(eu.tellatro.shared.model.PatientDTO patient) {
            // Stores the patient under the same key injectExtras_ reads back.
            return super.extra(PATIENT_EXTRA, patient);
        }

        public IntentBuilder_ diagnosisLists(HashMap<String, String> diagnosisLists) {
            return super.extra(DIAGNOSIS_LISTS_EXTRA, diagnosisLists);
        }

    }

}
