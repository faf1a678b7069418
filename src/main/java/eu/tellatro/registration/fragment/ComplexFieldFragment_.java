/*
 * Extends ComplexFieldFragment with argument injection, dependency lookup, view binding and
 * main-thread dispatch of the three list updates. The builder stores the mode, field and
 * university flag in the bundle. onCreate reads them back and fetches the database access objects,
 * role manager and database manager before the parent's onCreate runs. Once the view exists,
 * onViewChanged finds the recycler view and scroll bar and calls init, which starts the first
 * query. Each update method hands the parent's version to the main thread, so databaseReady can be
 * called from any thread.
 */
package eu.tellatro.registration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import eu.tellatro.db.CountriesAndInstitutionsDatabaseAccess_;
import eu.tellatro.db.DatabaseManager_;
import eu.tellatro.db.UserSpecializationsDatabaseAccess_;
import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.Institution;
import eu.tellatro.db.model.UserSpecialization;
import eu.tellatro.registration.controller.RoleManager_;
import eu.tellatro.registration.enums.RegistrationField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComplexFieldFragment_
        extends ComplexFieldFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys that match the literal strings used by the builder and by
     * injectFragmentArguments_.
     */
    public static final String CONTINUE_WITH_UNIVERSITY_ARG = "continueWithUniversity";
    public static final String FIELD_ARG = "field";
    public static final String MODE_ARG = "mode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the duration of init_ and super.onCreate, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView has run and again after onDestroyView.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_complex_field only when the parent supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_complex_field, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the views of the destroyed hierarchy. onViewChanged sets them again when a new
        // view is created.
        recyclerView = null;
        dragScrollBar = null;
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Services come from the host activity, so they are looked up in onCreate while the
        // fragment is attached.
        databaseAccess = CountriesAndInstitutionsDatabaseAccess_.getInstance_(getActivity());
        userSpecializationsDatabaseAccess = UserSpecializationsDatabaseAccess_.getInstance_(getActivity());
        roleManager = RoleManager_.getInstance_(getActivity());
        databaseManager = DatabaseManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged against the view that was just created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ComplexFieldFragment_.FragmentBuilder_ builder() {
        return new ComplexFieldFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public <T_ extends java.lang.Object> T_ getBean(Class<T_> clazz) {
        return ((T_) beans_ .get(clazz));
    }

    @Override
    public <T_ extends java.lang.Object> void putBean(Class<T_> clazz, T_ bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views must exist in the layout, because init uses them without a null check.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        dragScrollBar = ((DragScrollBar) hasViews.internalFindViewById(R.id.dragScrollBar));
        // init runs only after both views are bound. Because it is called on every view creation,
        // the list is rebuilt and queried again each time.
        init();
    }

    /**
     * Only keys present in the bundle overwrite fields. If continueWithUniversity is absent, it
     * stays false.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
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
    protected void updateCountriesOnUi(final List<Country> countries) {
        // Queues the parent's update on the main thread with the same list reference, so the
        // adapter and RecyclerView are touched only there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ComplexFieldFragment_.super.updateCountriesOnUi(countries);
            }
        }, 0);
    }

    @Override
    protected void updateInstitutionsOnUi(final List<Institution> institution) {
        // Same main-thread hand-off for institution results.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ComplexFieldFragment_.super.updateInstitutionsOnUi(institution);
            }
        }, 0);
    }

    @Override
    protected void updateSpecializationsOnUi(final List<UserSpecialization> specializations) {
        // Same main-thread hand-off for specialization results.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ComplexFieldFragment_.super.updateSpecializationsOnUi(specializations);
            }
        }, 0);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ComplexFieldFragment_.FragmentBuilder_, ComplexFieldFragment> {

        @Override
        public ComplexFieldFragment build() {
            // The built fragment is always the subclass, so injection and binding happen; args
            // holds whatever the setters stored.
            ComplexFieldFragment_ fragment_ = new ComplexFieldFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ComplexFieldFragment_.FragmentBuilder_ mode(ComplexFieldFragment.Mode mode) {
            args.putSerializable("mode", mode);
            return this;
        }

        public ComplexFieldFragment_.FragmentBuilder_ field(RegistrationField field) {
            args.putSerializable("field", field);
            return this;
        }

        /**
         * Stored as a primitive boolean; chained calls overwrite the earlier value.
         */
        public ComplexFieldFragment_.FragmentBuilder_ continueWithUniversity(boolean continueWithUniversity) {
            args.putBoolean("continueWithUniversity", continueWithUniversity);
            return this;
        }

    }

}
