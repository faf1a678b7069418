/*
 * Extends the patient screen with argument injection, service lookup, view binding and thread
 * dispatch. During onCreate it registers itself for view-change notifications, reads arguments
 * into the parent's fields and obtains the shared services. After the view is inflated,
 * onViewCreated triggers onViewChanged, which finds each view, wires the Start button and finally
 * calls init(). Network-starting methods are moved to a background executor, and view-updating
 * methods are queued on the UI thread. The nested builder writes the arguments that
 * injectFragmentArguments_ later reads back under the same keys.
 */
package eu.tellatro.onboarding.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.enums.Mode;
import eu.tellatro.onboarding.view.MeetYourPatientProfilePictureView;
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

public final class MeetYourPatientFragment_ extends MeetYourPatientFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys link the builder's setters to injectFragmentArguments_; renaming one side alone
     * silently drops that argument.
     */
    public final static String MODE_ARG = "mode";
    public final static String PATIENT_ARG = "patient";
    public final static String BACK_NAVIGATION_IS_DISABLED_ARG = "backNavigationIsDisabled";
    public final static String SPECIALIZATION_ARG = "specialization";
    public final static String SPECIALIZATION_MODE_ARG = "specializationMode";
    /**
     * This view is returned by onCreateView and searched by internalFindViewById; it is null
     * outside the view's lifetime.
     */
    private View contentView_;
    /**
     * This fragment's own notifier, fired from onViewCreated, which calls back onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans keyed by class for getBean and putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that init_'s registration lands on this fragment's
        // notifier. The previous one is restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // This runs before super.onCreate, so arguments and services are in place before any
        // parent code.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes precedence. Otherwise the layout is inflated without
        // attaching, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_meet_your_patient, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view fields makes late network callbacks see root == null, so bind shows a
        // toast rather than touching dead views.
        super.onDestroyView();
        root = null;
        yourPatientImageView = null;
        yourPatientStartPracticingButton = null;
        yourPatientNameView = null;
        yourPatientBirthView = null;
        yourPatientSeverityContainer = null;
        shimmerPatient = null;
        severityCard = null;
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The registration must happen while onCreate's notifier swap is active.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before init(), which needs patient and the specialization values.
        injectFragmentArguments_();
        app = CoreApplication_.getInstance();
        // Both services are obtained for the current activity, so getActivity() must be non-null
        // during onCreate.
        navigation = NavigationModule_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call drives onViewChanged, and through it init(), once per created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each call returns a new builder with its own argument bundle.
     */
    public static MeetYourPatientFragment_.FragmentBuilder_ builder() {
        return new MeetYourPatientFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the expected type; a view missing from the layout leaves its field
        // null.
        root = ((ScrollView) hasViews.internalFindViewById(R.id.root));
        yourPatientImageView = ((MeetYourPatientProfilePictureView) hasViews.internalFindViewById(R.id.yourPatientImageView));
        yourPatientStartPracticingButton = ((FancyButton) hasViews.internalFindViewById(R.id.yourPatientStartPracticingButton));
        yourPatientNameView = ((TextView) hasViews.internalFindViewById(R.id.yourPatientNameView));
        yourPatientBirthView = ((TextView) hasViews.internalFindViewById(R.id.yourPatientBirthView));
        yourPatientSeverityContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.yourPatientSeverityContainer));
        shimmerPatient = ((ShimmerLayout) hasViews.internalFindViewById(R.id.shimmerPatient));
        severityCard = ((CardView) hasViews.internalFindViewById(R.id.severityCard));
        // Only the button is null-checked, because a listener is attached to it here.
        if (yourPatientStartPracticingButton != null) {
            yourPatientStartPracticingButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetYourPatientFragment_.this.startPracticing();
                }
            });
        }
        // init() runs last because it uses the views bound just above.
        init();
    }

    private void injectFragmentArguments_() {
        // Without arguments, every field keeps its default, so init() fetches a patient with
        // specialization 0 and mode null.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(BACK_NAVIGATION_IS_DISABLED_ARG)) {
                backNavigationIsDisabled = ((boolean) args_.getBoolean(BACK_NAVIGATION_IS_DISABLED_ARG));
            }
            if (args_.containsKey(PATIENT_ARG)) {
                patient = ((PatientDTO) args_.getSerializable(PATIENT_ARG));
            }
            if (args_.containsKey(SPECIALIZATION_ARG)) {
                specialization = args_.getInt(SPECIALIZATION_ARG);
            }
            if (args_.containsKey(SPECIALIZATION_MODE_ARG)) {
                specializationMode = args_.getInt(SPECIALIZATION_MODE_ARG);
            }
            if (args_.containsKey(MODE_ARG)) {
                mode = ((Mode) args_.getSerializable(MODE_ARG));
            }
        }
    }

    @Override
    protected void bind(final PatientDTO patient) {
        // The parent's bind is queued on the UI thread with no delay, whichever thread the
        // callback ran on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeetYourPatientFragment_.super.bind(patient);
            }
        }
        , 0);
    }

    @Override
    protected void showSeverityElements() {
        // Row views are created and added inside a UI-thread task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeetYourPatientFragment_.super.showSeverityElements();
            }
        }
        , 0);
    }

    @Override
    void bindError(final Throwable t) {
        // The toast is shown from the UI thread even when the error comes from a background path.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeetYourPatientFragment_.super.bindError(t);
            }
        }
        , 0);
    }

    @Override
    void getPatient() {
        // Only the enqueue runs on the background executor; the response is still delivered
        // through the callback, which reaches bind.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MeetYourPatientFragment_.super.getPatient();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught handler instead of being
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void fetchStatus() {
        // fetchStatus is dispatched the same way, so a failed practice launch can call it from
        // inside a network callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MeetYourPatientFragment_.super.fetchStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MeetYourPatientFragment_.FragmentBuilder_, MeetYourPatientFragment>
    {


        @Override
        public MeetYourPatientFragment build() {
            // Each build makes a new fragment holding this builder's bundle, so later setter calls
            // also change fragments already built.
            MeetYourPatientFragment_ fragment_ = new MeetYourPatientFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Every setter returns the builder so calls can be chained before build().
         */
        public MeetYourPatientFragment_.FragmentBuilder_ backNavigationIsDisabled(boolean backNavigationIsDisabled) {
            args.putBoolean(BACK_NAVIGATION_IS_DISABLED_ARG, backNavigationIsDisabled);
            return this;
        }

        public MeetYourPatientFragment_.FragmentBuilder_ patient(PatientDTO patient) {
            // The patient must be Serializable, because injectFragmentArguments_ reads it back
            // with getSerializable.
            args.putSerializable(PATIENT_ARG, patient);
            return this;
        }

        public MeetYourPatientFragment_.FragmentBuilder_ specialization(int specialization) {
            args.putInt(SPECIALIZATION_ARG, specialization);
            return this;
        }

        public MeetYourPatientFragment_.FragmentBuilder_ specializationMode(int specializationMode) {
            args.putInt(SPECIALIZATION_MODE_ARG, specializationMode);
            return this;
        }

        public MeetYourPatientFragment_ .FragmentBuilder_ mode(Mode mode) {
            // A null mode is stored under the key, and injection then reads null, which leads to
            // the no-feed launch path.
            args.putSerializable(MODE_ARG, mode);
            return this;
        }

    }

}
