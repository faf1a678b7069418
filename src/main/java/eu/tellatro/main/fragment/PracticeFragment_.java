/*
 * Subclass that wires the annotations on PracticeFragment. onCreate reads the
 * highlightSpecialization argument, fills in the application and OnBoardingManager, and registers
 * for view-change notices. onViewCreated then leads to onViewChanged, which finds recyclerView and
 * calls init. onCreateView inflates fragment_practice when the superclass supplies no view,
 * onDestroyView drops the view references, and FragmentBuilder_ creates instances that carry the
 * highlight argument.
 */
package eu.tellatro.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PracticeFragment_ extends PracticeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Same key that injectFragmentArguments_ reads and the builder writes.
     */
    public final static String HIGHLIGHT_SPECIALIZATION_ARG = "highlightSpecialization";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only while init_ runs, so the registration in init_ attaches
        // to this instance; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            this.contentView_ = inflater.inflate(R.layout.fragment_practice, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing recyclerView makes switchPracticeScreen a no-op until a new view is created.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = CoreApplication_.getInstance();
        // getActivity() is used during onCreate, when the fragment is already attached.
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and so init, each time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PracticeFragment_.FragmentBuilder_ builder() {
        return new PracticeFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T> T getBean(Class<T> beanClass) {
        // An unchecked cast by class key; a class that was never stored returns null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The field is changed only when the key is present, so it otherwise keeps its current
            // value.
            if (args_.containsKey("highlightSpecialization")) {
                highlightSpecialization = args_.getString("highlightSpecialization");
            }
        }
    }

    @Override
    public void handlePracticeBySpecializationTooltipClick() {
        // Posts the superclass body to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PracticeFragment_.super.handlePracticeBySpecializationTooltipClick();
            }
        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PracticeFragment_.FragmentBuilder_, PracticeFragment>
    {


        @Override
        public PracticeFragment build() {
            PracticeFragment_ fragment_ = new PracticeFragment_();
            // args is the Bundle filled by the builder's setter methods.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PracticeFragment_.FragmentBuilder_ highlightSpecialization(String highlightSpecialization) {
            args.putString("highlightSpecialization", highlightSpecialization);
            return this;
        }

    }

}
