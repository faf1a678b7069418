/*
 * Extends ResultsFragment so that its arguments, helper objects and views are filled in at the
 * right points of the fragment lifecycle. onCreate registers this fragment as a listener on its
 * own notifier, copies Bundle arguments into the base fields and fetches the application,
 * onboarding manager, web service and navigation instances. onCreateView keeps the root view, and
 * onViewCreated fires the notifier so that onViewChanged looks up twelve views, wires the button
 * and then calls init(). bind() is reposted to the UI thread and fetchSolvedPatientScore() is
 * moved to a background executor. FragmentBuilder_ writes arguments under the same keys that
 * injectFragmentArguments_ reads, and onDestroyView drops every view reference.
 */
package eu.tellatro.practice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;
import eu.tellatro.practice.view.ResultsHeaderView;
import eu.tellatro.shared.model.PatientDTO;
import eu.tellatro.shared.model.ScoreDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResultsFragment_
        extends ResultsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; if only one side changes a key, the argument is silently missing and the
     * base field keeps its default.
     */
    public static final String USER_ID_ARG = "userID";
    public static final String SESSION_ID_ARG = "sessionId";
    public static final String SCORE_DTO_ARG = "scoreDTO";
    public static final String PATIENT_ARG = "patient";
    public static final String SELECTED_DIAGNOSES_ARG = "selectedDiagnoses";
    public static final String GAME_STATE_ARG = "gameState";

    /**
     * Root of the inflated hierarchy; internalFindViewById searches only inside it, so lookups
     * return null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Per-instance notifier; the registration in init_ lands here because onCreate installs this
     * notifier as the current one first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Backing store for BeanHolder; getBean returns null for any class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Swaps in this fragment's notifier while injecting, then restores the previous one.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        final OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier( onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the base onCreate already sees the injected
        // arguments and helper objects.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps listeners registered later by other objects off
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier( previousNotifier);
    }

    @Override
    public < T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if ( view == null) {
            return null;
        }
        // Unchecked cast: if the caller asks for the wrong view type, the ClassCastException
        // surfaces at the caller, not here.
        return ( T) view.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
             ViewGroup container,
             Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view; fragment_results is inflated only
        // when it returns null, with attachToRoot false because the fragment manager attaches the
        // view itself.
        contentView_ = super.onCreateView( inflater, container, savedInstanceState);
        if ( contentView_ == null) {
            contentView_ =
                    inflater.inflate( R.layout.fragment_results, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the root and every bound view are cleared to stop
        // it holding the destroyed hierarchy.
        contentView_ = null;

        // reset views
        root = null;
        scrollViewContainer = null;
        scrollView = null;
        headerView = null;
        viewPagerContainer = null;
        buttonContainer = null;
        tabLayout = null;
        viewPager = null;
        patientHeaderViewContainer = null;
        correctDiagnosisIcon = null;
        progressBar = null;
        resultFragmentButton = null;

    }

    private void init_( Bundle savedInstanceState) {
        // Registers on the notifier that onCreate made current, so onViewChanged runs when
        // onViewCreated later calls notifyViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener( this);
        injectFragmentArguments_();
        app = CoreApplication_.getInstance();
        onBoardingManager = OnBoardingManager_.getInstance_( getActivity());
        service = WebServerService_.getInstance_( getActivity());
        // Each helper is looked up from the hosting activity, so this needs getActivity() to be
        // non-null, which holds during onCreate.
        navigation = NavigationModule_.getInstance_( getActivity());
    }

    /**
     * Notifies the registered listeners so the views get bound.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState);
        // Runs after the base onViewCreated, passing this fragment as the HasViews that
        // onViewChanged searches through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged( this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public < T> T getBean(Class<T> clazz) {
        return ( T) beans_.get( clazz);
    }

    @Override
    public < T> void putBean(Class<T> clazz, T bean) {
        beans_.put( clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout yields null; of the twelve views, only the button is
        // null-checked before it is used.
        root = ( RelativeLayout) hasViews.internalFindViewById(R.id.root);
        scrollViewContainer = ( RelativeLayout) hasViews.internalFindViewById(R.id.scrollViewContainer);
        scrollView = ( NestedScrollView) hasViews.internalFindViewById(com.onesignal.R.id.scrollView);
        headerView = ( ResultsHeaderView) hasViews.internalFindViewById(R.id.headerView);
        viewPagerContainer = ( RelativeLayout) hasViews.internalFindViewById(R.id.viewPagerContainer);
        buttonContainer = ( FrameLayout) hasViews.internalFindViewById(R.id.buttonContainer);
        tabLayout = ( TabLayout) hasViews.internalFindViewById(R.id.tabLayout);
        viewPager = ( ViewPager) hasViews.internalFindViewById(R.id.viewPager);
        patientHeaderViewContainer = ( FrameLayout) hasViews.internalFindViewById(R.id.patientHeaderViewContainer);
        correctDiagnosisIcon = ( ImageView) hasViews.internalFindViewById(R.id.correctDiagnosisIcon);
        progressBar = ( ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        resultFragmentButton = ( Button) hasViews.internalFindViewById(R.id.resultFragmentButton);

        if (resultFragmentButton != null) {
            resultFragmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResultsFragment_.this.showCollectionList();
                }
            });
        }

        // init() is called only after all views are assigned, so it can rely on them.
        init();

    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing Bundle or key leaves the field untouched; a key holding a value of another
        // type fails with ClassCastException on the cast.
        if ( args != null) {
            if ( args.containsKey( SESSION_ID_ARG)) {
                sessionId = args.getString( SESSION_ID_ARG);
            }

            if ( args.containsKey( USER_ID_ARG)) {
                userID = args.getString( USER_ID_ARG);
            }

            if ( args.containsKey( SCORE_DTO_ARG)) {
                scoreDTO = ( ScoreDTO) args.getSerializable( SCORE_DTO_ARG);
            }

            if ( args.containsKey( PATIENT_ARG)) {
                patient = ( PatientDTO) args.getSerializable( PATIENT_ARG);
            }

            if ( args.containsKey( SELECTED_DIAGNOSES_ARG)) {
                selectedDiagnoses = ( Diagnoses) args.getSerializable( SELECTED_DIAGNOSES_ARG);
            }

            if ( args.containsKey( GAME_STATE_ARG)) {
                gameState = ( GameStateDTO.GameState) args.getSerializable( GAME_STATE_ARG);
            }

        }
    }

    @Override
    protected void bind() {
        // Posts the base bind to the UI thread with no delay, so this returns before the base bind
        // runs and callers on any thread get the view work done on the UI thread.
        UiThreadExecutor.runTask( "", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.bind();
            }
        }, 0L );
    }

    @Override
    protected void fetchSolvedPatientScore() {
        // The base fetchSolvedPatientScore runs on a background thread; any Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute( new BackgroundExecutor.Task( "", 0L, "") {
            @Override
            public void execute() {
                try {
                    ResultsFragment_.super.fetchSolvedPatientScore();
                } catch ( Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Chained builder: each setter puts one value into the inherited args Bundle and returns this,
     * and build wraps that Bundle into a new ResultsFragment_; skipped setters leave their key
     * absent.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ResultsFragment> {

        @Override
        public ResultsFragment build() {
            ResultsFragment_ fragment_ = new ResultsFragment_();
            fragment_.setArguments( args);
            return fragment_;
        }

        public FragmentBuilder_ sessionId( String sessionId) {
            args.putString( SESSION_ID_ARG, sessionId);
            return this;
        }

        public FragmentBuilder_ userID( String userID) {
            args.putString( USER_ID_ARG, userID);
            return this;
        }

        public FragmentBuilder_ scoreDTO( ScoreDTO scoreDTO) {
            args.putSerializable( SCORE_DTO_ARG, scoreDTO);
            return this;
        }

        public FragmentBuilder_ patient( PatientDTO patient) {
            args.putSerializable( PATIENT_ARG, patient);
            return this;
        }

        public FragmentBuilder_ selectedDiagnoses( Diagnoses selectedDiagnoses) {
            args.putSerializable( SELECTED_DIAGNOSES_ARG, selectedDiagnoses);
            return this;
        }

        public FragmentBuilder_ gameState( GameStateDTO.GameState gameState) {
            args.putSerializable( GAME_STATE_ARG, gameState);
            return this;
        }

    }

}
