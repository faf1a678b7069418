/*
 * Extends ChooseLocationActivity with the wiring its fields and hooks rely on. onCreate first
 * reads the launch intent's extras into fields and fetches the role manager, navigation and web
 * server singletons. Setting the layout then binds the views, attaches the next button's click
 * handler and calls init. showComplexFieldItems and showCurrentFragment are moved onto the main
 * thread, and submitPersonalizationInfo onto a background task. Callers start this screen through
 * the nested IntentBuilder_, which stores each argument under the same key constants that
 * injectExtras_ later reads back.
 */
package eu.tellatro.new_login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.tellatro.patientapp.R;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.new_login.model.PersonalizationInfoDTO;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.registration.enums.RegistrationField;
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

public final class ChooseLocationActivity_ extends ChooseLocationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * renaming one side alone silently drops that argument.
     */
    public final static String PERSONALIZATION_INFO_DTO_EXTRA = "personalizationInfoDTO";
    public final static String JUMP_TO_BLOOD_LEVEL_UNIT_EXTRA = "jumpToBloodLevelUnit";
    public final static String USER_ROLE_EXTRA = "userRole";
    public final static String ROLE_EXTRA = "role";
    /**
     * Collects this activity's view-change listeners; onCreate makes it the current notifier so
     * that the registerOnViewChangedListener call in init_ lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-class bean store behind BeanHolder; it keeps one entry per class, so putBean with a
     * class already present replaces the old bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this activity's notifier before init_ registers its listener, and restore the
        // previous one after super.onCreate so later registrations are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so extras and singletons are already in their fields when
        // the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which leads to onViewChanged binding views
        // and calling init; it must stay after init_ so init sees the injected extras.
        setContentView(R.layout.activity_choose_location);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier's listeners look up views in this activity's content; T is taken from
        // the cast at the call site.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roleManager = RoleManager_.getInstance_(this);
        navigation = NavigationModule_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload notifies listeners after the content is set, so views are
     * bound whichever overload is used.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    /**
     * Entry points for starting this screen; the fragment overloads remember the fragment so
     * startForResult can deliver the result to it.
     */
    public static ChooseLocationActivity_.IntentBuilder_ intent(Context context) {
        return new ChooseLocationActivity_.IntentBuilder_(context);
    }

    public static ChooseLocationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChooseLocationActivity_.IntentBuilder_(fragment);
    }

    public static ChooseLocationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChooseLocationActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null when no bean was put for the class.
     */
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is missing from the inflated layout; only nextButton
        // is null-checked before use.
        relativeLayoutRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutRoot));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        fieldContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.fieldContainer));
        fragmentContainerBackground = ((LinearLayout) hasViews.internalFindViewById(R.id.fragmentContainerBackground));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.fragmentContainer));
        nextButton = ((FancyButton) hasViews.internalFindViewById(R.id.nextButton));
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    nextButtonClicked();
                }

            }
            );
        }
        // init runs last, once every view field is assigned.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu and its search and pass items in superclass fields; those stay null until
        // the system calls this method.
        getMenuInflater().inflate(R.menu.menu_diagnoses, menu);
        this.menu = menu;
        menuSearch = menu.findItem(R.id.search);
        menuPass = menu.findItem(R.id.pass);
        return super.onCreateOptionsMenu(menu);
    }

    private void injectExtras_() {
        // A field whose key is absent keeps its current value, and with no extras at all nothing
        // changes. For example, a launch carrying only role "1" sets role and leaves
        // jumpToBloodLevelUnit as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PERSONALIZATION_INFO_DTO_EXTRA)) {
                personalizationInfoDTO = ((PersonalizationInfoDTO) extras_.getSerializable(PERSONALIZATION_INFO_DTO_EXTRA));
            }
            if (extras_.containsKey(JUMP_TO_BLOOD_LEVEL_UNIT_EXTRA)) {
                jumpToBloodLevelUnit = extras_.getBoolean(JUMP_TO_BLOOD_LEVEL_UNIT_EXTRA);
            }
            if (extras_.containsKey(USER_ROLE_EXTRA)) {
                userRole = ((UserDTO.UserRole) extras_.getSerializable(USER_ROLE_EXTRA));
            }
            if (extras_.containsKey(ROLE_EXTRA)) {
                role = extras_.getString(ROLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so the fields follow an intent that replaces the original after the
        // activity exists.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showComplexFieldItems(final RegistrationField field, final boolean continueWithUniversity) {
        // Hands the superclass call to the main thread through UiThreadExecutor with no delay, so
        // it may be invoked from a background thread and still touch views; the work runs later,
        // not before this method returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseLocationActivity_ .super.showComplexFieldItems(field, continueWithUniversity);
            }
        }, 0);
    }

    @Override
    protected void showCurrentFragment(final androidx.fragment.app.Fragment fragment) {
        // Same main-thread handoff as showComplexFieldItems, here for showing the given fragment.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseLocationActivity_ .super.showCurrentFragment(fragment);
            }
        }, 0);
    }

    @Override
    void submitPersonalizationInfo(final PersonalizationInfoDTO personalizationInfo) {
        // Runs the superclass submission as a BackgroundExecutor task with no delay and an empty
        // serial, so this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChooseLocationActivity_.super.submitPersonalizationInfo(personalizationInfo);
                } catch (Throwable e) {
                    // Forwards any failure to the default uncaught exception handler so the
                    // executor does not swallow it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent; each setter returns the builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChooseLocationActivity_.IntentBuilder_ >
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseLocationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment has to be attached
            // when the builder is made.
            super(fragment.getActivity(), ChooseLocationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseLocationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Stored as a Serializable, matching the getSerializable cast in injectExtras_.
         */
        public ChooseLocationActivity_ .IntentBuilder_ personalizationInfoDTO(PersonalizationInfoDTO personalizationInfoDTO) {
            return super.extra(PERSONALIZATION_INFO_DTO_EXTRA, personalizationInfoDTO);
        }

        public ChooseLocationActivity_ .IntentBuilder_ jumpToBloodLevelUnit(boolean jumpToBloodLevelUnit) {
            return super.extra(JUMP_TO_BLOOD_LEVEL_UNIT_EXTRA, jumpToBloodLevelUnit);
        }

        public ChooseLocationActivity_ .IntentBuilder_ userRole(UserDTO.UserRole userRole) {
            return super.extra(USER_ROLE_EXTRA, userRole);
        }

        public ChooseLocationActivity_ .IntentBuilder_ role(String role) {
            return super.extra(ROLE_EXTRA, role);
        }

    }

}
