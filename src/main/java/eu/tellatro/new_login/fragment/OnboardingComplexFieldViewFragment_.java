/*
 * Concrete subclass of OnboardingComplexFieldViewFragment that fills it from its arguments and
 * injected instances, and inflates fragment_complex_field when the superclass returns no view.
 * During onCreate it registers with its own notifier, which fires in onViewCreated. onViewChanged
 * then binds recyclerView and dragScrollBar and calls init, so loading starts each time a view is
 * created. The two UI update methods are routed through UiThreadExecutor so database results are
 * applied on the main thread. FragmentBuilder_ puts field, mode and the flag into the arguments
 * bundle that injectFragmentArguments_ reads back.
 */
package eu.tellatro.new_login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import eu.tellatro.db.CountriesAndInstitutionsDatabaseAccess_;
import eu.tellatro.db.DatabaseManager_;
import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.Institution;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.fragment.ComplexFieldFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnboardingComplexFieldViewFragment_ extends OnboardingComplexFieldViewFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys; injectFragmentArguments_ reads the same strings as literals, so the two must
     * stay in step.
     */
    public final static String FIELD_ARG = "field";
    public final static String MODE_ARG = "mode";
    public final static String CONTINUE_WITH_UNIVERSITY_ARG = "continueWithUniversity";

    /**
     * Holds the view from onCreateView until onDestroyView; internalFindViewById returns null
     * while no view exists.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same notifier swap as in an activity: registration in init_ lands on this fragment's
        // notifier, and the previous notifier comes back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence. The fallback is inflated with attachToRoot
        // false because the framework attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_complex_field, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared so the fragment holds no destroyed view hierarchy; they are
        // bound again on the next onViewCreated.
        contentView_ = null;
        recyclerView = null;
        dragScrollBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate and before the view exists, so field, mode and
        // the flag are set by the time init runs.
        injectFragmentArguments_();
        databaseAccess = CountriesAndInstitutionsDatabaseAccess_.getInstance_(getActivity());
        roleManager = RoleManager_.getInstance_(getActivity());
        databaseManager = DatabaseManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated. It leads to onViewChanged and then init, so the title,
        // adapters and data load are set up again whenever the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        dragScrollBar = ((DragScrollBar) hasViews.internalFindViewById(R.id.dragScrollBar));
        // init runs only after both views are bound, and it needs field to have come in through
        // the arguments.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or key leaves the target at its default: null for mode and field, false
        // for the flag.
        if (args != null) {
            if (args.containsKey("mode")) {
                mode = ((ComplexFieldFragment.Mode) args.getSerializable("mode"));
            }
            if (args.containsKey("field")) {
                field = ((RegistrationField) args.getSerializable("field"));
            }
            if (args.containsKey("continueWithUniversity")) {
                continueWithUniversity = args.getBoolean("continueWithUniversity");
            }
        }
    }

    @Override
    protected void updateCountriesOnUi(final List<Country> items) {
        // The base update is queued on the UI thread with zero delay, so database callbacks from
        // any thread touch views only there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call runs the base implementation instead of re-entering
                // this override.
                OnboardingComplexFieldViewFragment_ .super.updateCountriesOnUi(items);
            }

        }, 0);
    }

    @Override
    protected void updateInstitutionsOnUi(final List<Institution> institutions) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OnboardingComplexFieldViewFragment_ .super.updateInstitutionsOnUi(institutions);
            }

        }, 0);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OnboardingComplexFieldViewFragment> {

        @Override
        public OnboardingComplexFieldViewFragment build() {
            // Always builds this subclass, so argument injection and view binding take place, and
            // it hands over the builder's bundle as the arguments.
            OnboardingComplexFieldViewFragment_ fragment_ = new OnboardingComplexFieldViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one value under its key and returns the builder, so the calls chain
         * before build.
         */
        public FragmentBuilder_ mode(ComplexFieldFragment.Mode mode) {
            args.putSerializable(MODE_ARG, mode);
            return this;
        }

        public FragmentBuilder_ field(RegistrationField field) {
            args.putSerializable(FIELD_ARG, field);
            return this;
        }

        public FragmentBuilder_ continueWithUniversity(boolean continueWithUniversity) {
            args.putBoolean(CONTINUE_WITH_UNIVERSITY_ARG, continueWithUniversity);
            return this;
        }
    }


}
