/*
 * Wires the edit-profile screen of EditProfileFragment to the Android lifecycle and its views.
 * onCreate reads the fragment arguments and fetches the singleton services, onCreateView inflates
 * the layout, and onViewCreated triggers onViewChanged. onViewChanged binds every view field,
 * attaches the click handlers and finally calls init(). Overridden UI methods are posted to the
 * main thread and overridden status or network methods are moved to a background executor, so the
 * base class can call either kind from any thread. FragmentBuilder_ packs four arguments into a
 * Bundle under the same keys that injectFragmentArguments_ reads back, and onDestroyView clears
 * the view fields until the next view is created.
 */
package eu.tellatro.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule_;
import com.jaredrummler.materialspinner.MaterialSpinner;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.shared.model.TooltipsDTO;
import eu.tellatro.shared.model.UserDTO;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditProfileFragment_ extends EditProfileFragment implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These Bundle keys are shared by FragmentBuilder_, which writes them, and
     * injectFragmentArguments_, which reads them. Changing one string breaks the round trip for
     * that argument only.
     */
    public final static String CURRENT_USER_ARG = "currentUser";
    public final static String FROM_DEEPLINK_ARG = "fromDeeplink";
    public final static String GAME_STATE_ARG = "gameState";
    public final static String MODE_ARG = "mode";
    /**
     * This is the root view returned from onCreateView. It is null before that call and after
     * onDestroyView, and internalFindViewById returns null in both windows.
     */
    private View contentView_;
    /**
     * Only this fragment registers with this notifier, in init_, so notifyViewChanged reaches only
     * onViewChanged here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are stored by class for the BeanHolder contract. There is one entry per class, and a
     * second putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this fragment's
        // notifier is installed while init_ runs and the previous one is put back afterwards.
        // Without the restore, other components would register with this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and services are set before super.onCreate, so the base class already sees
        // them there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is kept; the layout is inflated only when that call
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping every bound view lets the old hierarchy be released while the fragment instance
        // lives on. onViewChanged binds fresh views on the next onViewCreated, and anything
        // running in between sees these fields as null.
        super.onDestroyView();
        contentView_ = null;
        this.parentView = null;
        this.progressBar = null;
        this.scrollableRoot = null;
        this.root = null;
        this.saveButton = null;
        this.fieldContainer = null;
        this.unitSystemContainer = null;
        this.spinner = null;
        this.unitSystemTitleTextView = null;
        this.skipButton = null;
        this.detailedInfoTextView = null;
        this.saveButtonContainer = null;
        this.emailAddressContainer = null;
        this.changeEmailAddressButtonContainer = null;
        this.addEmailAddressContainer = null;
        this.addEmailAddressButton = null;
        this.changeEmailAddressButton = null;
        this.sendVerificationEmailButton = null;
        this.emailAddress = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // These are the application singleton and per-activity services. getActivity() is
        // available here because a fragment is attached before onCreate.
        app = CoreApplication_.getInstance();
        navigation = NavigationModule_.getInstance_(getActivity());
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        roleManager = RoleManager_.getInstance_(getActivity());
        firebaseRegistrationModule = FirebaseRegistrationModule_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the one listener registered in init_, which is this fragment,
        // passing itself as the source for view lookups.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // This is an unchecked cast, and a class that was never stored yields null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs once per view creation through notifyViewChanged. Listeners are attached to the new
     * views each time, because onDestroyView dropped the old ones.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is absent from the inflated layout, which is why
        // every listener below is attached only after a null check.
        this.parentView = ((RelativeLayout) hasViews.internalFindViewById(R.id.parentView));
        this.progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        this.scrollableRoot = ((ScrollView) hasViews.internalFindViewById(R.id.scrollableRoot));
        this.root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        this.saveButton = ((FancyButton) hasViews.internalFindViewById(R.id.saveButton));
        this.fieldContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.fieldContainer));
        this.unitSystemContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.unitSystemContainer));
        this.spinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.spinner));
        this.unitSystemTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.unitSystemTitleTextView));
        this.skipButton = ((FancyButton) hasViews.internalFindViewById(R.id.skipButton));
        this.detailedInfoTextView = ((TextView) hasViews.internalFindViewById(R.id.detailedInfoTextView));
        this.saveButtonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.saveButtonContainer));
        this.emailAddressContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.emailAddressContainer));
        this.changeEmailAddressButtonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.changeEmailAddressButtonContainer));
        this.addEmailAddressContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.addEmailAddressContainer));
        this.addEmailAddressButton = ((FancyButton) hasViews.internalFindViewById(R.id.addEmailAddressButton));
        this.changeEmailAddressButton = ((FancyButton) hasViews.internalFindViewById(R.id.changeEmailAddressButton));
        this.sendVerificationEmailButton = ((FancyButton) hasViews.internalFindViewById(R.id.sendVerificationEmailButton));
        this.emailAddress = ((TextView) hasViews.internalFindViewById(R.id.emailAddress));
        // The view is held in a final local so the listener can put this same instance into the
        // event.
        final com.makeramen.roundedimageview.RoundedImageView profileImage = hasViews.internalFindViewById(R.id.profileImage);
        if (profileImage != null) {
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap goes out on the default EventBus carrying the tapped image view.
                    // Whatever subscribes to UploadImageEvent handles it; nothing on this fragment
                    // is called directly.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new com.tellatro.patientapp.authentication.event.UploadImageEvent(profileImage));
                }
            });
        }
        // Each remaining listener forwards to a handler on the outer fragment, qualified with
        // EditProfileFragment_.this so the anonymous class does not shadow it.
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditProfileFragment_.this.handleSaveProfileClick();
                }

            }
            );
        }
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditProfileFragment_.this.handleRootClick();
                }

            }
            );
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditProfileFragment_.this.handleSkipButtonClick();
                }

            }
            );
        }
        if (changeEmailAddressButton != null) {
            changeEmailAddressButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditProfileFragment_.this.handleChangeEmailAddressClick();
                }

            }
            );
        }
        if (addEmailAddressButton != null) {
            addEmailAddressButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditProfileFragment_.this.handleAddEmailAddressClick();
                }

            }
            );
        }
        if (sendVerificationEmailButton != null) {
            sendVerificationEmailButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditProfileFragment_.this.handleSendVerificationClick();
                }

            }
            );
        }
        // init() is called last, so the base class sees every view field bound and every listener
        // attached.
        init();
    }

    private void injectFragmentArguments_() {
        // Only keys present in the Bundle overwrite a field; with no Bundle at all, every field
        // keeps its initial value. fromDeeplink is read with getBoolean, and the other three are
        // read as Serializable and cast, so a value of another type under one of those keys throws
        // ClassCastException here.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(GAME_STATE_ARG)) {
                gameState = ((GameStateDTO.GameState) args_.getSerializable(GAME_STATE_ARG));
            }
            if (args_.containsKey(CURRENT_USER_ARG)) {
                currentUser = ((UserDTO) args_.getSerializable(CURRENT_USER_ARG));
            }
            if (args_.containsKey(MODE_ARG)) {
                mode = ((EditProfileFragment.EditProfileMode) args_.getSerializable(MODE_ARG));
            }
            if (args_.containsKey(FROM_DEEPLINK_ARG)) {
                fromDeeplink = args_.getBoolean(FROM_DEEPLINK_ARG);
            }
        }
    }

    @Override
    protected void setRole(final UserDTO.UserRole role) {
        // Posts the base method to the main thread with no delay, so even a caller already on the
        // main thread returns before the method runs. role is captured as a final parameter. The
        // next seven overrides, up to createSaveProfileTooltip, follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.setRole(role);
            }

        }
        , 0);
    }

    @Override
    protected void setUpFields() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.setUpFields();
            }

        }
        , 0);
    }

    @Override
    protected void setDetailedInfoText(final String messageToDisplay) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.setDetailedInfoText(messageToDisplay);
            }

        }
        , 0);
    }

    @Override
    protected void setUpSpinnerTitles() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.setUpSpinnerTitles();
            }

        }
        , 0);
    }

    @Override
    public void openSpinner() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.openSpinner();
            }

        }
        , 0);
    }

    @Override
    protected void hideKeyBoard() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.hideKeyBoard();
            }

        }
        , 0);
    }

    @Override
    protected void createUnitSystemTooltip(final TooltipsDTO toolTip) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.createUnitSystemTooltip(toolTip);
            }

        }
        , 0);
    }

    @Override
    protected void createSaveProfileTooltip(final TooltipsDTO toolTip) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.createSaveProfileTooltip(toolTip);
            }

        }
        , 0);
    }

    @Override
    protected void fetchStatus() {
        // Runs the base method on a background thread of the executor. No caller waits for the
        // task, so any Throwable is handed to the default uncaught exception handler instead of
        // being lost with it. skipTheScreen, getDetailedInfoText, interactTooltip and reLogin
        // below do the same.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditProfileFragment_.super.fetchStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void skipTheScreen() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditProfileFragment_.super.skipTheScreen();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void getDetailedInfoText() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditProfileFragment_.super.getDetailedInfoText();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void interactTooltip(final String tooltipInstanceId, final String action) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditProfileFragment_.super.interactTooltip(tooltipInstanceId, action);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void reLogin() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditProfileFragment_.super.reLogin();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }


    /**
     * Collects arguments in the inherited args Bundle, and each setter returns this for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EditProfileFragment>
    {


        @Override
        public EditProfileFragment build() {
            // Instantiates this subclass rather than the base class, so the lifecycle wiring above
            // applies to the built fragment even though the declared return type is
            // EditProfileFragment.
            EditProfileFragment_ fragment_ = new EditProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ gameState(GameStateDTO.GameState gameState) {
            args.putSerializable(GAME_STATE_ARG, gameState);
            return this;
        }

        public FragmentBuilder_ currentUser(UserDTO currentUser) {
            args.putSerializable(CURRENT_USER_ARG, currentUser);
            return this;
        }

        public FragmentBuilder_ mode(EditProfileFragment.EditProfileMode mode) {
            args.putSerializable(MODE_ARG, mode);
            return this;
        }

        public FragmentBuilder_ fromDeeplink(boolean fromDeeplink) {
            // Stored as a primitive boolean, which matches the getBoolean read in
            // injectFragmentArguments_.
            args.putBoolean(FROM_DEEPLINK_ARG, fromDeeplink);
            return this;
        }

    }

}
