/*
 * Subclass of AlertHandlerActivity that supplies its fields and layout. During onCreate it
 * installs its own view-change notifier, registers itself on it, sets app and databaseManager, and
 * reads the optional "dialogMode" extra, then restores the previous notifier and inflates
 * activity_alert_handler. Setting the content view fires onViewChanged, which binds
 * alertDialogView and container and only then calls init(), so the dialog is added once the
 * container exists. IntentBuilder_ builds launch intents carrying the dialog mode.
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
import eu.tellatro.db.DatabaseManager_;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlertHandlerActivity_ extends AlertHandlerActivity implements BeanHolder, HasViews, OnViewChangedListener {

    public final static String DIALOG_MODE_EXTRA = "dialogMode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current before is kept so it can be restored once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate so the listener is registered on our notifier and the
        // fields are ready for the parent.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here triggers onViewChanged through the setContentView override,
        // which then runs init().
        setContentView(R.layout.activity_alert_handler);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        // databaseManager is needed later by the re-fetch event handler to clear the error flag
        // and delete the database.
        databaseManager = DatabaseManager_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires only after the parent has inflated the views, so lookups in onViewChanged find
        // them.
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

    public static AlertHandlerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AlertHandlerActivity_.IntentBuilder_(fragment);
    }

    public static AlertHandlerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new AlertHandlerActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; a class never passed to putBean yields null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        alertDialogView = ((DiagnosisDialogView) hasViews.internalFindViewById(R.id.alertDialogView));
        // container must be set before init(), which adds the dialog view into it.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        init();
    }

    private void injectExtras_() {
        // If there are no extras or no "dialogMode" key, dialogMode keeps its previous value, and
        // init() later falls back to the download error dialog when it is still null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DIALOG_MODE_EXTRA)) {
                dialogMode = ((DiagnosisDialogView.DialogMode) extras_.getSerializable(DIALOG_MODE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras updates dialogMode for the replaced intent, though the dialog already
        // shown is not rebuilt here.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<AlertHandlerActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlertHandlerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is used as the context, so the fragment must already be
            // attached.
            super(fragment.getActivity(), AlertHandlerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AlertHandlerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context;
         * any other context uses startActivity, where requestCode is ignored and no result
         * returns.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public AlertHandlerActivity_.IntentBuilder_ dialogMode(DiagnosisDialogView.DialogMode dialogMode) {
            // Stored under the same key as DIALOG_MODE_EXTRA, so injectExtras_ reads it back.
            return super.extra("dialogMode", dialogMode);
        }

    }

}
