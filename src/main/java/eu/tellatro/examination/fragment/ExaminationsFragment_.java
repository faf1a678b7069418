/*
 * Subclass of ExaminationsFragment that performs the wiring its annotations declare. In onCreate
 * it reads the navigation argument and looks up every bean, and in onCreateView it inflates
 * fragment_examinations when the superclass returns no view. After onViewCreated, onViewChanged
 * finds root and recyclerView and then calls init. updateExaminationOnUi is overridden so that the
 * superclass version runs on the main thread. FragmentBuilder_ creates instances and stores
 * navigation in their arguments.
 */
package eu.tellatro.examination.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.db.ExaminationsDatabaseAccess_;
import eu.tellatro.db.model.Examination;
import eu.tellatro.examination.controller.MultipleSelectManager_;
import eu.tellatro.examination.model.ExaminationNavigation;
import eu.tellatro.net.LoadBalancerServerService_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExaminationsFragment_
    extends ExaminationsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String NAVIGATION_ARG = "navigation";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current while init_ runs, so the listener registration inside it
        // attaches here; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no content view is held.
        return ((T)((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_examinations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References to the destroyed view hierarchy are dropped; the next onViewCreated finds the
        // views again and runs init anew.
        contentView_ = null;
        root = null;
        recyclerView = null;
    }

    /**
     * Arguments and beans are set before super.onCreate, so they are ready for any later lifecycle
     * code; bean lookups use the activity, which is attached by onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = CoreApplication_.getInstance();
        loadBalancerService = LoadBalancerServerService_.getInstance_(getActivity());
        databaseAccess = ExaminationsDatabaseAccess_.getInstance_(getActivity());
        multipleSelectManager = MultipleSelectManager_.getInstance_(getActivity());
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which assigns the views and then calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExaminationsFragment_.FragmentBuilder_ builder() {
        return new ExaminationsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for any class that was never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // init runs only after both views are assigned, because it configures recyclerView and the
        // first bind.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(NAVIGATION_ARG)) {
                // navigation is replaced only when the key is present; otherwise it keeps its
                // existing value.
                navigation = ((ExaminationNavigation) args_.getSerializable(NAVIGATION_ARG));
            }
        }
    }

    @Override
    protected void updateExaminationOnUi(final List<Examination> list) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                ExaminationsFragment_.super.updateExaminationOnUi(list);
            }

        }
        ;
        // Schedules the superclass update on the main thread with zero delay, so database
        // callbacks on other threads never touch views directly.
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ExaminationsFragment_.FragmentBuilder_, ExaminationsFragment>
    {


        @Override
        public ExaminationsFragment build() {
            // Arguments are attached before the fragment is returned, so injectFragmentArguments_
            // can read them in onCreate.
            ExaminationsFragment_ fragment_ = new ExaminationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ExaminationsFragment_.FragmentBuilder_ navigation(ExaminationNavigation navigation) {
            // Stored as a Serializable under NAVIGATION_ARG, the same key injectFragmentArguments_
            // reads.
            args.putSerializable(NAVIGATION_ARG, navigation);
            return this;
        }

    }

}
