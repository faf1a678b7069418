/*
 * Concrete subclass of SelectRoleFragment that performs its injection. onCreate fetches the
 * RoleManager, NavigationModule and WebServerService beans and registers for view callbacks.
 * onCreateView inflates fragment_select_role, and onViewCreated binds each view field by id before
 * calling init. It reroutes setUpButtons onto the UI thread and getRoleSubTitle onto a background
 * executor, so the parent's chain runs on the right thread at each step: init, then the network
 * callback, then the button setup. Instances come from FragmentBuilder_, which adds no arguments
 * of its own.
 */
package eu.tellatro.registration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tellatro.patientapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

import eu.tellatro.consent.ConsentLargeButton;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.registration.controller.RoleManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectRoleFragment_
    extends SelectRoleFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Set in onCreateView and cleared in onDestroyView; view lookups through it return null
     * outside that span.
     */
    private View contentView_;
    /**
     * Made current only around init_ and the parent onCreate, so this fragment's registration
     * attaches to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier, runs the injection and the parent onCreate, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; otherwise the layout is inflated unattached, because
        // the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_select_role, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root and all nine bound views; they are looked up again when a new view is
        // created.
        super.onDestroyView();
        contentView_ = null;
        scrollableRoot = null;
        profileImage = null;
        profileImageContainer = null;
        buttonContainer = null;
        titleTextView = null;
        subTitleTextView = null;
        tellaTroLogo = null;
        roleProgressBar = null;
        skipButton = null;
    }

    /**
     * Beans come from the activity, so the fragment must already be attached. No fragment
     * arguments are read here, unlike the role form.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roleManager = RoleManager_.getInstance_(getActivity());
        navigation = NavigationModule_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged against the view just created, which binds the fields and then
        // runs init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends Object> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored with putBean.
        return ((T)beans_.get(beanClass));
    }

    @Override
    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds all nine view fields, then calls init, which uses scrollableRoot, skipButton and
     * roleProgressBar right away. No click listener is attached here; the skip button gets its
     * handler inside init.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        scrollableRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.scrollableRoot));
        profileImage = ((RoundedImageView) hasViews.internalFindViewById(R.id.profileImage));
        profileImageContainer = ((RoundedImageView) hasViews.internalFindViewById(R.id.profileImageContainer));
        buttonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonContainer));
        titleTextView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        subTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.subTitleTextView));
        tellaTroLogo = ((ImageView) hasViews.internalFindViewById(R.id.tellaTroLogo));
        roleProgressBar = ((CircularProgressView) hasViews.internalFindViewById(R.id.roleProgressBar));
        skipButton = ((ConsentLargeButton) hasViews.internalFindViewById(R.id.skipButton));
        init();
    }

    /**
     * Posts the parent body to the main thread with zero delay, since it is reached from the
     * network callback and adds views.
     */
    @Override
    protected void setUpButtons() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectRoleFragment_.super.setUpButtons();
            }

        }, 0L);
    }

    /**
     * Wraps the parent body in a BackgroundExecutor task with an empty id, zero delay and an empty
     * serial. Any Throwable from it is handed to the default uncaught exception handler instead of
     * ending silently inside the executor.
     */
    @Override
    protected void getRoleSubTitle() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SelectRoleFragment_.super.getRoleSubTitle();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        };
        BackgroundExecutor.execute(task_);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SelectRoleFragment>
    {


        /**
         * Each call makes a new instance carrying the builder's current arguments bundle.
         */
        @Override
        public SelectRoleFragment build() {
            SelectRoleFragment_ fragment_ = new SelectRoleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
