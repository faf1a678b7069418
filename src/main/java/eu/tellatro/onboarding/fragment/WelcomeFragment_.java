/*
 * The concrete subclass of WelcomeFragment that AndroidAnnotations wires up. In onCreate it
 * injects the application and the three beans. In onCreateView it inflates fragment_welcome when
 * the parent returns no view. In onViewCreated it fires the view-changed notifier, which runs
 * onViewChanged to bind every view field, attach the click listeners and call init. The overrides
 * of the annotated methods send each parent method to the UI thread or a background executor.
 * onDestroyView drops all view references, and builder creates instances with their arguments.
 */
package eu.tellatro.onboarding.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;
import com.tellatro.patientapp.authentication.controller.FirebaseRegistrationModule_;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;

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

public final class WelcomeFragment_
    extends WelcomeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * The inflated root view; it is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null whenever it is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * A per-class bean store for getBean and putBean; getBean casts without checking and returns
     * null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped so that init_ registers this fragment with its own
        // notifier. The previous one is restored after super.onCreate, leaving other components
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply a view; only if it returns null is the layout
        // inflated, with attachToRoot false, because the fragment host attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_welcome, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields are cleared after the parent's teardown, so the fragment instance, for
        // example one kept on the back stack, no longer holds the destroyed view tree.
        super.onDestroyView();
        contentView_ = null;
        welcomeFragmentRoot = null;
        letsStartButtonView = null;
        welcomeDescriptionView = null;
        loginButtonView = null;
        thermsOfService = null;
        privacyPolicy = null;
        bottomContainer = null;
        progressBar = null;
    }

    /**
     * Registers this fragment as the view-changed listener and resolves the application and the
     * beans. The beans take getActivity() as their context, so this runs from onCreate, once the
     * fragment is attached.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        navigation = NavigationModule_.getInstance_(getActivity());
        firebaseRegistrationModule = FirebaseRegistrationModule_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after the parent call is what triggers onViewChanged, where fields are bound
        // and init runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WelcomeFragment_.FragmentBuilder_ builder() {
        return new WelcomeFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in contentView_; an id that is not in the layout leaves
        // its field null.
        welcomeFragmentRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.welcomeFragmentRoot));
        letsStartButtonView = ((FancyButton) hasViews.internalFindViewById(R.id.letsStartButtonView));
        welcomeDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.welcomeDescriptionView));
        loginButtonView = ((FancyButton) hasViews.internalFindViewById(R.id.loginButtonView));
        thermsOfService = ((TextView) hasViews.internalFindViewById(R.id.thermsOfService));
        privacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.privacyPolicy));
        bottomContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomContainer));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        {
            // A click listener is attached only when the view exists, and each one forwards to the
            // matching handler in WelcomeFragment.
            View view = hasViews.internalFindViewById(R.id.letsStartButtonView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WelcomeFragment_.this.onLetsStartButtonClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.loginButtonView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WelcomeFragment_.this.handleAlreadyMemberClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.thermsOfService);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WelcomeFragment_.this.handleThermsOfServiceClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.privacyPolicy);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WelcomeFragment_.this.handlePrivacyPolicyClick();
                    }

                }
                );
            }
        }
        // init runs last, once every field is bound, because it writes to welcomeDescriptionView
        // and reads the action bar.
        init();
    }

    @Override
    protected void allowChildClick() {
        // Posts the parent's allowChildClick to the UI thread with no delay, which lets the
        // Firebase and Retrofit callbacks call it from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WelcomeFragment_ .super.allowChildClick();
            }

        }
        , 0L);
    }

    @Override
    public void getAnonymousUser() {
        // Sends the anonymous sign-in to the UI thread in the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WelcomeFragment_ .super.getAnonymousUser();
            }

        }
        , 0L);
    }

    @Override
    protected void showMeetYourPatientFragment() {
        // Runs the fragment transaction on the UI thread, because authenticateToken's success
        // callback can call it from anywhere.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WelcomeFragment_ .super.showMeetYourPatientFragment();
            }

        }
        , 0L);
    }

    @Override
    public void authenticateToken() {
        // Runs the parent's login on the background executor. Any Throwable goes to the default
        // uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WelcomeFragment_ .super.authenticateToken();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void fetchStatus() {
        // Runs the parent's game-state request on the background executor and reports any
        // Throwable the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WelcomeFragment_ .super.fetchStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void getWelcomeText() {
        // Starts the welcome-text request from the background executor and reports any Throwable
        // the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WelcomeFragment_ .super.getWelcomeText();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WelcomeFragment_.FragmentBuilder_, WelcomeFragment>
    {


        @Override
        public WelcomeFragment build() {
            // build always creates the subclass, so that injection and view binding take place,
            // and hands over the arguments the FragmentBuilder has collected.
            WelcomeFragment_ fragment_ = new WelcomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
