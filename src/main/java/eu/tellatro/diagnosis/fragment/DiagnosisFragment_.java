/*
 * Wires DiagnosisFragment into the fragment lifecycle using AndroidAnnotations helpers. onCreate
 * reads the arguments and looks up the collaborators, onCreateView inflates fragment_diagnosis,
 * and onViewCreated finds the views and then calls init. The query is moved onto a background
 * thread and the UI update is posted to the UI thread. onDestroyView clears the view fields, so a
 * result that arrives later finds recyclerView null and is skipped. FragmentBuilder_ packs
 * navigation, patient and tableName into the arguments bundle that injectFragmentArguments_ reads
 * back.
 */
package eu.tellatro.diagnosis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tellatro.patientapp.R;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.db.DatabaseManager_;
import eu.tellatro.db.DiagnosesDatabaseAccess_;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.diagnosis.view.DiagnosisItemView;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;
import eu.tellatro.shared.model.PatientDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiagnosisFragment_
    extends DiagnosisFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_. Changing one side
     * alone would leave that argument silently missing.
     */
    public final static String TABLE_NAME_ARG = "tableName";
    public final static String PATIENT_ARG = "patient";
    public final static String NAVIGATION_ARG = "navigation";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans for this fragment only. getBean returns null for any class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs while this fragment's notifier is the current one, so its listener
        // registration goes to that notifier. The previous notifier is restored once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and collaborators are set before super.onCreate runs, so the base class can
        // use them from that point on.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No view exists before onCreateView or after onDestroyView, so lookups in those periods
        // return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class takes precedence. The layout is inflated only when the
        // base class returns none.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_diagnosis, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling the views releases them, and it also makes updateUiWithResult and
        // bindBreadCrumbs skip their work if a query finishes after the view is gone.
        recyclerView = null;
        tooltipContainer = null;
        circularProgressBar = null;
        dragScrollBar = null;
        breadCrumbsListView = null;
        displayNameView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = CoreApplication_.getInstance();
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
        databaseAccess = DiagnosesDatabaseAccess_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        databaseManager = DatabaseManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which finds the views and calls init, so init runs after the
        // base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DiagnosisFragment_.FragmentBuilder_ builder() {
        return new DiagnosisFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast: a bean stored under a class comes back typed as that class.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * The views are assigned before init because init and the first query use them directly. If
     * the layout lacks an id, that field stays null, and tooltipContainer is the only one that
     * init checks for null.
     */
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        tooltipContainer = hasViews.internalFindViewById(R.id.tooltipContainer);
        circularProgressBar = ((CircularProgressView) hasViews.internalFindViewById(R.id.circularProgressBar));
        dragScrollBar = ((DragScrollBar) hasViews.internalFindViewById(R.id.dragScrollBar));
        breadCrumbsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.breadCrumbsListView));
        displayNameView = ((DiagnosisItemView) hasViews.internalFindViewById(R.id.displayNameView));
        init();
    }

    /**
     * Each field is set only when its key is present. A missing navigation therefore stays null,
     * and init then builds a default one from the patient.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(NAVIGATION_ARG)) {
                navigation = ((DiagnosisNavigation) args.getSerializable(NAVIGATION_ARG));
            }
            if (args.containsKey(PATIENT_ARG)) {
                patient = ((PatientDTO) args.getSerializable(PATIENT_ARG));
            }
            if (args.containsKey(TABLE_NAME_ARG)) {
                tableName = args.getString(TABLE_NAME_ARG);
            }
        }
    }

    @Override
    void updateUiWithResult(final ArrayList<Diagnoses> result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DiagnosisFragment_.super.updateUiWithResult(result);
            }
        }, 0L);
    }

    @Override
    public void fetchDatabase() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiagnosisFragment_.super.fetchDatabase();
                } catch (Throwable e) {
                    // Errors that escape the base method go to the default uncaught-exception
                    // handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in a Bundle, and build returns a new DiagnosisFragment_ carrying them for
     * onCreate to read.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DiagnosisFragment_.FragmentBuilder_, DiagnosisFragment>
    {


        @Override
        public DiagnosisFragment build() {
            DiagnosisFragment_ fragment_ = new DiagnosisFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored as Serializable; injectFragmentArguments_ casts the value back to
         * DiagnosisNavigation.
         */
        public DiagnosisFragment_.FragmentBuilder_ navigation(DiagnosisNavigation navigation) {
            args.putSerializable(NAVIGATION_ARG, navigation);
            return this;
        }

        public DiagnosisFragment_.FragmentBuilder_ patient(PatientDTO patient) {
            args.putSerializable(PATIENT_ARG, patient);
            return this;
        }

        public DiagnosisFragment_.FragmentBuilder_ tableName(String tableName) {
            args.putString(TABLE_NAME_ARG, tableName);
            return this;
        }

    }

}
