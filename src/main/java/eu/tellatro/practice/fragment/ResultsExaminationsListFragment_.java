/*
 * Wires the list fragment's dependencies, fragment arguments and views onto
 * ResultsExaminationsListFragment through the AndroidAnnotations runtime. onCreate injects the
 * arguments and singletons before the base onCreate runs. Once the view exists, onViewCreated
 * makes the notifier call onViewChanged, which looks up the child views, attaches the click
 * handler and then calls init(). onDestroyView drops those view references again. The nested
 * builder packs arguments into a Bundle under the same keys that injectFragmentArguments_ reads
 * back.
 */
package eu.tellatro.practice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;
import eu.tellatro.practice.enums.ResultListType;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.ScoreDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResultsExaminationsListFragment_
    extends ResultsExaminationsListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String DIAGNOSTIC_TEST_RESULT_DTO_ARG = "diagnosticTestResultDTO";
    public final static String GAME_STATE_ARG = "gameState";
    public final static String RESULT_LIST_TYPE_ARG = "resultListType";
    public final static String SCORE_ARG = "score";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own during init_, so the registration
        // inside init_ lands on onViewChangedNotifier_; the previous one is put back afterwards so
        // other components keep theirs. init_ runs before super.onCreate so the base class already
        // sees injected fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView, so any lookup in those
        // windows yields null views.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class takes precedence; the layout is inflated only as a
        // fallback, with attachToRoot false because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_examinations_list_results, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the old hierarchy be collected while the fragment instance
        // survives, for example in a pager; onViewChanged fills them again when a new view is
        // created.
        contentView_ = null;
        recyclerView = null;
        emptyView = null;
        emptyViewFirstLine = null;
        emptyViewSecondLine = null;
        missedTestsButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Application and bean singletons are fetched before any view exists, so init() can rely
        // on them.
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(getActivity());
        onBoardingManager = OnBoardingManager_.getInstance_(getActivity());
        navigation = NavigationModule_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, which binds the child views and then calls init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResultsExaminationsListFragment_.FragmentBuilder_ builder() {
        return new ResultsExaminationsListFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T extends Object> T getBean(Class<T> beanClass) {
        // Yields null for a class never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        emptyView = ((LinearLayout) hasViews.internalFindViewById(R.id.emptyView));
        emptyViewFirstLine = ((TextView) hasViews.internalFindViewById(R.id.emptyViewFirstLine));
        emptyViewSecondLine = ((TextView) hasViews.internalFindViewById(R.id.emptyViewSecondLine));
        missedTestsButton = ((Button) hasViews.internalFindViewById(R.id.missedTestsButton));
        // The layout may lack the button, so the listener is only attached when the lookup found
        // it.
        if (missedTestsButton!= null) {
            missedTestsButton.setOnClickListener(new View.OnClickListener() {


                                                     @Override
                                                     public void onClick(View view) {
                                                         ResultsExaminationsListFragment_.this.missedTestsButtonClick();
                                                     }

                                                 }
            );
        }
        // Called last so init() sees every view field already assigned.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments or missing keys leave the corresponding field unchanged rather than
        // nulling it.
        if (args_ != null) {
            if (args_.containsKey(GAME_STATE_ARG)) {
                gameState = ((GameStateDTO.GameState) args_.getSerializable(GAME_STATE_ARG));
            }
            if (args_.containsKey(DIAGNOSTIC_TEST_RESULT_DTO_ARG)) {
                diagnosticTestResultDTO = ((DiagnosticTestResultDTO) args_.getSerializable(DIAGNOSTIC_TEST_RESULT_DTO_ARG));
            }
            if (args_.containsKey(SCORE_ARG)) {
                score = ((ScoreDTO) args_.getSerializable(SCORE_ARG));
            }
            if (args_.containsKey(RESULT_LIST_TYPE_ARG)) {
                resultListType = ((ResultListType) args_.getSerializable(RESULT_LIST_TYPE_ARG));
            }
        }
    }

    @Override
    protected void subscribeFromScoreScreen(final String location) {
        // Runs the base subscribeFromScoreScreen on a background thread with no delay, so the
        // caller returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


                                       @Override
                                       public void execute() {
                                           try {
                                               ResultsExaminationsListFragment_.super.subscribeFromScoreScreen(location);
                                           } catch (Throwable e) {
                                               // Throwables are forwarded to the default uncaught
                                               // handler so a failure is not silently swallowed by
                                               // the executor.
                                               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                           }
                                       }

                                   }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ResultsExaminationsListFragment_.FragmentBuilder_, ResultsExaminationsListFragment>
    {


        @Override
        public ResultsExaminationsListFragment build() {
            // Builds this subclass, not the base class, so the argument injection and view wiring
            // above happen, yet callers receive it typed as ResultsExaminationsListFragment.
            ResultsExaminationsListFragment_ fragment_ = new ResultsExaminationsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores a serializable value and returns the builder for chaining, for
         * example builder().score(s).resultListType(MISSED).build().
         */
        public ResultsExaminationsListFragment_.FragmentBuilder_ gameState(GameStateDTO.GameState gameState) {
            args.putSerializable(GAME_STATE_ARG, gameState);
            return this;
        }

        public ResultsExaminationsListFragment_.FragmentBuilder_ diagnosticTestResultDTO(DiagnosticTestResultDTO diagnosticTestResultDTO) {
            args.putSerializable(DIAGNOSTIC_TEST_RESULT_DTO_ARG, diagnosticTestResultDTO);
            return this;
        }

        public ResultsExaminationsListFragment_.FragmentBuilder_ score(ScoreDTO score) {
            args.putSerializable(SCORE_ARG, score);
            return this;
        }

        public ResultsExaminationsListFragment_.FragmentBuilder_ resultListType(ResultListType resultListType) {
            args.putSerializable(RESULT_LIST_TYPE_ARG, resultListType);
            return this;
        }

    }

}
