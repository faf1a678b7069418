/*
 * Adds dependency wiring, argument and saved-state handling, view binding and thread dispatch
 * around PracticeFeedFragment. onCreate runs init_, which registers this fragment for view
 * callbacks, copies arguments into fields, looks up singletons and restores saved state.
 * onCreateView supplies the root view, and onViewCreated then fires onViewChanged, which binds the
 * view fields, attaches click handlers and calls init. bindFeed, bind and bindError hand the
 * superclass call to the UI-thread executor, while getPatient and fetchFeed run theirs on a
 * background executor. FragmentBuilder_ fills the argument Bundle that injectFragmentArguments_
 * later reads.
 */
package eu.tellatro.practice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;
import eu.tellatro.practice.view.PracticeFeedHeaderView;
import eu.tellatro.shared.model.FeedDTO;
import eu.tellatro.shared.model.PatientDTO;

import io.supercharge.shimmerlayout.ShimmerLayout;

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

public final class PracticeFeedFragment_
    extends PracticeFeedFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder, argument injection and saved state. Patient,
     * specialization, specialization mode and resume flag go into both argument and saved Bundles,
     * but the feed is only ever passed as an argument and is not saved.
     */
    public final static String FEED_ARG = "feed";
    public final static String RESUME_PATIENT_ARG = "resumePatient";
    public final static String SPECIALIZATION_ARG = "specialization";
    public final static String SPECIALIZATION_MODE_ARG = "specializationMode";
    public final static String PATIENT_ARG = "patient";
    /**
     * Root view held from onCreateView until onDestroyView; internalFindViewById returns null
     * while it is null.
     */
    private View contentView_;
    /**
     * Receives this fragment as listener during init_ and is fired from onViewCreated to run
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class; putBean replaces any earlier bean of the same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ lands on it, and
        // restores the previous one afterwards. init_ runs before super.onCreate, so the
        // superclass already sees injected arguments, singletons and restored state.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Searches the stored content view rather than getView(), so lookups return null before
        // onCreateView and after onDestroyView. The cast is unchecked, so a wrong view type fails
        // only where the caller uses the result.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may provide its own view; otherwise fragment_practice_feed is inflated
        // with attachToRoot false, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_practice_feed, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields are cleared after super.onDestroyView so no destroyed views stay
        // referenced; onViewChanged reassigns them when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        root = null;
        recyclerView = null;
        resourceShimmer = null;
        moneyAmount = null;
        timeAmount = null;
        complaintsButton = null;
        bottomHeader = null;
        headerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Saved state is restored last, so for patient, specialization, specialization mode and
        // the resume flag a saved value overrides the argument value.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = CoreApplication_.getInstance();
        navigation = NavigationModule_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the superclass's onViewCreated executes before the
        // view fields are bound and before init is called.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments, for example
     * builder().patient(p).specialization(2).build().
     */
    public static PracticeFeedFragment_ .FragmentBuilder_ builder() {
        return new PracticeFeedFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T >T getBean(Class<T> clazz) {
        // Unchecked cast; returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the inflated layout, and click
        // handlers below are attached only when their view was found. The profile image is not
        // kept in a field; only its click is wired, to showResults.
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        resourceShimmer = ((ShimmerLayout) hasViews.internalFindViewById(R.id.resourceShimmer));
        moneyAmount = ((android.widget.TextView) hasViews.internalFindViewById(R.id.moneyAmount));
        timeAmount = ((android.widget.TextView) hasViews.internalFindViewById(R.id.timeAmount));
        complaintsButton = ((FancyButton) hasViews.internalFindViewById(R.id.complaintsButton));
        bottomHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.bottomHeader));
        headerView = ((PracticeFeedHeaderView) hasViews.internalFindViewById(R.id.headerView));
        View view_profileImage = hasViews.internalFindViewById(R.id.profileImage);
        if (complaintsButton != null) {
            complaintsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PracticeFeedFragment_ .this.complaintsButtonClicked();
                }

            }
            );
        }
        if (view_profileImage!= null) {
            view_profileImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PracticeFeedFragment_ .this.showResults();
                }

            }
            );
        }
        // init runs last, after every view field and listener is in place.
        init();
    }

    private void injectFragmentArguments_() {
        // Only keys present in the Bundle are copied, so missing keys leave fields at their
        // defaults; with no arguments at all nothing is copied.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(PATIENT_ARG)) {
                patient = ((PatientDTO) args.getSerializable(PATIENT_ARG));
            }
            if (args.containsKey(FEED_ARG)) {
                feed = ((FeedDTO) args.getSerializable(FEED_ARG));
            }
            if (args.containsKey(SPECIALIZATION_ARG)) {
                specialization = args.getInt(SPECIALIZATION_ARG);
            }
            if (args.containsKey(SPECIALIZATION_MODE_ARG)) {
                specializationMode = args.getInt(SPECIALIZATION_MODE_ARG);
            }
            if (args.containsKey(RESUME_PATIENT_ARG)) {
                resumePatient = args.getBoolean(RESUME_PATIENT_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The feed is not saved here; feedShown is stored under its own literal key.
        outState.putSerializable(PATIENT_ARG, patient);
        outState.putInt(SPECIALIZATION_ARG, specialization);
        outState.putInt(SPECIALIZATION_MODE_ARG, specializationMode);
        outState.putBoolean(RESUME_PATIENT_ARG, resumePatient);
        outState.putBoolean("feedShown", feedShown);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation, in which case the argument values stay. Otherwise every listed
        // field is overwritten, with 0 or false where a key is absent.
        if (savedInstanceState == null) {
            return ;
        }
        patient = ((PatientDTO) savedInstanceState.getSerializable(PATIENT_ARG));
        specialization = savedInstanceState.getInt(SPECIALIZATION_ARG);
        specializationMode = savedInstanceState.getInt(SPECIALIZATION_MODE_ARG);
        resumePatient = savedInstanceState.getBoolean(RESUME_PATIENT_ARG);
        feedShown = savedInstanceState.getBoolean("feedShown");
    }

    void bindFeed(final FeedDTO model) {
        // Hands the superclass call to the UI-thread executor with no delay, so callers on
        // background threads such as getPatient and fetchFeed can bind results to views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PracticeFeedFragment_ .super.bindFeed(model);
            }

        }
        , 0);
    }

    void bind(final PatientDTO patient, final boolean fetchFeedAfter) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PracticeFeedFragment_ .super.bind(patient, fetchFeedAfter);
            }

        }
        , 0);
    }

    void bindError(final Throwable throwable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PracticeFeedFragment_ .super.bindError(throwable);
            }

        }
        , 0);
    }

    void getPatient() {
        // The superclass call runs on the background executor; any Throwable from it is forwarded
        // to the default uncaught-exception handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PracticeFeedFragment_ .super.getPatient();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    void fetchFeed() {
        // Same background pattern as getPatient, applied to the superclass fetchFeed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PracticeFeedFragment_ .super.fetchFeed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each setter writes one key into the inherited args Bundle and returns this for chaining;
     * build attaches that Bundle to a new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PracticeFeedFragment_ .FragmentBuilder_, PracticeFeedFragment>
    {


        @Override
        public PracticeFeedFragment build() {
            // Builds the subclass, not the base class, so argument injection and thread dispatch
            // apply to the returned fragment.
            PracticeFeedFragment_ fragment_ = new PracticeFeedFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PracticeFeedFragment_ .FragmentBuilder_ patient(PatientDTO patient) {
            args.putSerializable(PATIENT_ARG, patient);
            return this;
        }

        public PracticeFeedFragment_ .FragmentBuilder_ feed(FeedDTO feed) {
            args.putSerializable(FEED_ARG, feed);
            return this;
        }

        public PracticeFeedFragment_ .FragmentBuilder_ specialization(int specialization) {
            args.putInt(SPECIALIZATION_ARG, specialization);
            return this;
        }

        public PracticeFeedFragment_ .FragmentBuilder_ specializationMode(int specializationMode) {
            args.putInt(SPECIALIZATION_MODE_ARG, specializationMode);
            return this;
        }

        public PracticeFeedFragment_ .FragmentBuilder_ resumePatient(boolean resumePatient) {
            args.putBoolean(RESUME_PATIENT_ARG, resumePatient);
            return this;
        }

    }

}
