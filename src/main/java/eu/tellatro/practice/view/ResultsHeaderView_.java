/*
 * Binds a results header view: it fills injected services when constructed, inflates its layout
 * once, then looks up its child widgets and attaches click handlers. Construction runs init_,
 * which registers this view as a listener on its own notifier. onFinishInflate inflates the layout
 * and fires that notifier, which calls onViewChanged. onViewChanged assigns the widget fields,
 * wires the clicks and finally calls init(), so init() always runs with the widgets already looked
 * up.
 */
package eu.tellatro.practice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResultsHeaderView_
    extends ResultsHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation: onFinishInflate can be reached both from XML inflation and from build(),
     * and this flag makes the layout inflate only once.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier; listeners registered during init_ land here and fire once the layout
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ResultsHeaderView_(Context context) {
        super(context);
        init_();
    }

    public ResultsHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ResultsHeaderView_(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children directly under this view, so the id lookups in
            // onViewChanged search this view's own subtree.
            inflate(getContext(), R.layout.view_results_header, this);
            // Must follow the inflate call, because onViewChanged looks up children that only
            // exist after inflation.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Views built in code never get onFinishInflate from the framework, so each build factory
     * calls it by hand to inflate and bind.
     */
    public static ResultsHeaderView build(Context context) {
        ResultsHeaderView_ instance = new ResultsHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Temporarily makes this view's notifier the current one, so the registration on the next
        // line attaches to it; restoring the previous notifier afterwards leaves any enclosing
        // component's notifier untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Dependencies are set here, before any view exists, so they are usable by the time init()
        // runs.
        app = CoreApplication_.getInstance();
        onBoardingManager = OnBoardingManager_.getInstance_(getContext());
        navigation = NavigationModule_.getInstance_(getContext());
        webServerService = WebServerService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ResultsHeaderView build(Context context, AttributeSet attrs) {
        ResultsHeaderView_ instance = new ResultsHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ResultsHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        ResultsHeaderView_ instance = new ResultsHeaderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to its widget type; an id absent from the layout yields null, which
        // the null checks below use to skip wiring that click handler.
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        resultLevelView = ((TextView) hasViews.internalFindViewById(R.id.resultLevelView));
        resultDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.resultDescriptionView));
        userDiagnosisView = ((TextView) hasViews.internalFindViewById(R.id.userDiagnosisView));
        userCostView = ((TextView) hasViews.internalFindViewById(R.id.userCostView));
        userTimeView = ((TextView) hasViews.internalFindViewById(R.id.userTimeView));
        correctDiagnosisView = ((TextView) hasViews.internalFindViewById(R.id.correctDiagnosisView));
        correctDiagnosisIcon = ((ImageView) hasViews.internalFindViewById(R.id.correctDiagnosisIcon));
        optimalCostView = ((TextView) hasViews.internalFindViewById(R.id.optimalCostView));
        optimalTimeView = ((TextView) hasViews.internalFindViewById(R.id.optimalTimeView));
        diagnosisCorrectnessIcon = ((ImageView) hasViews.internalFindViewById(R.id.diagnosisCorrectnessIcon));
        diagnosisDescriptionButton = ((Button) hasViews.internalFindViewById(R.id.diagnosisDescriptionButton));
        correctDiagnosisButton = ((Button) hasViews.internalFindViewById(R.id.correctDiagnosisButton));
        optimalSpendingButton = ((Button) hasViews.internalFindViewById(R.id.optimalSpendingButton));
        optimalContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.optimalContainer));
        if (correctDiagnosisIcon!= null) {
            correctDiagnosisIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResultsHeaderView_.this.handleCorrectDiagnosisIconClick();
                }

            }
            );
        }
        if (diagnosisDescriptionButton!= null) {
            diagnosisDescriptionButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResultsHeaderView_.this.diagnosisDescriptionButton();
                }

            }

            );
        }
        if (correctDiagnosisButton!= null) {
            correctDiagnosisButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResultsHeaderView_.this.correctDiagnosisButtonClick();
                }

            });
        }
        if (optimalSpendingButton!= null) {
            optimalSpendingButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResultsHeaderView_.this.optimalSpendingButton();
                }

            });
        }
        // Runs last, after every widget field and click handler is set.
        init();
    }

    @Override
    protected void subscribeFromScoreScreen(final String location) {
        // Runs the parent's subscribeFromScoreScreen on a background thread and returns at once;
        // any Throwable it throws is handed to the default uncaught exception handler instead of
        // being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResultsHeaderView_.super.subscribeFromScoreScreen(location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
