/*
 * Wires ChooseScopeActivity at run time. Before super.onCreate, init_ registers the view listener,
 * assigns the navigation and web server beans and reads the personalizationInfoDTO extra, so these
 * fields are set before the base activity runs. setContentView then triggers onViewChanged, which
 * binds the progress bar and calls init(). The submission that init() starts is moved here onto a
 * BackgroundExecutor thread. IntentBuilder_ puts the DTO under PERSONALIZATION_INFO_DTO_EXTRA, the
 * same key injectExtras_ reads.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.new_login.model.PersonalizationInfoDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the personalizationInfoDTO extra, the beans and the progress bar into
 * ChooseScopeActivity and runs its submission on a background thread.
 */
public final class ChooseScopeActivity_
    extends ChooseScopeActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared by the builder's personalizationInfoDTO setter and injectExtras_; both sides must use
     * the same key or the field stays unset.
     */
    public final static String PERSONALIZATION_INFO_DTO_EXTRA = "personalizationInfoDTO";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ registers; the previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans and the extra are in place and the listener
        // registers on this activity's notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // onViewChanged binds the progress bar and then calls init(), which starts the submission.
        setContentView(R.layout.activity_choose_scope);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before any view exists, so init() and the background submission can use them.
        navigation = NavigationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        // Reads getIntent() here, before super.onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The views are set first so onViewChanged can find the progress bar.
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

    public static ChooseScopeActivity_.IntentBuilder_ intent(Context context) {
        return new ChooseScopeActivity_.IntentBuilder_(context);
    }

    public static ChooseScopeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChooseScopeActivity_.IntentBuilder_(fragment);
    }

    public static ChooseScopeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChooseScopeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain this id, since init() calls setVisibility on it straight away.
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        // Runs on every content-view change, and each run starts another submission.
        init();
    }

    private void injectExtras_() {
        // With no extras, or without the key, personalizationInfoDTO keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PERSONALIZATION_INFO_DTO_EXTRA)) {
                // The cast throws ClassCastException if a different Serializable was stored under
                // the key.
                personalizationInfoDTO = ((PersonalizationInfoDTO) extras_.getSerializable(PERSONALIZATION_INFO_DTO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extra again so the field follows the new intent; init() does not run, so no
        // new submission starts.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void submitPersonalizationInfo(final PersonalizationInfoDTO personalizationInfoDTO) {
        // The base method runs on a background thread and this call returns at once. Anything it
        // throws goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // The task has no id, no delay and no serial key, so it runs as soon as a thread
                // is free, alongside other tasks.
                try {
                    ChooseScopeActivity_.super.submitPersonalizationInfo(personalizationInfoDTO);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same start logic as the other generated builders, plus a typed setter for the DTO extra.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChooseScopeActivity_.IntentBuilder_ >
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseScopeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() is read here, so the fragment must already be attached.
            super(fragment.getActivity(), ChooseScopeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseScopeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in this order: support fragment, platform fragment, Activity. A plain
            // Context only starts the activity and gets no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // requestCode is dropped on this branch.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Lets the caller chain a transition for the activity just started.
            return new PostActivityStarter(context);
        }

        public ChooseScopeActivity_.IntentBuilder_ personalizationInfoDTO(PersonalizationInfoDTO personalizationInfoDTO) {
            // Puts the DTO under the key injectExtras_ reads and returns this builder for
            // chaining.
            return super.extra(PERSONALIZATION_INFO_DTO_EXTRA, personalizationInfoDTO);
        }

    }

}
