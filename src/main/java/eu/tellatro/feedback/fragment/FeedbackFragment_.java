/*
 * Subclass of FeedbackFragment, built on AndroidAnnotations helpers, that fills in the service
 * singletons, inflates fragment_feedback, finds the container and progress bar, and moves work
 * between threads. onCreate fills the service fields through init_. After onViewCreated, the
 * notifier calls onViewChanged, which assigns the two views and then calls init. fetchFeedback
 * runs on a background executor, while bind and allowChildClick are posted to the UI thread.
 * Instances come from builder().
 */
package eu.tellatro.feedback.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.db.AssetManager_;
import eu.tellatro.feedback.model.FeedbackDTO;
import eu.tellatro.net.WebServerService_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackFragment_
    extends FeedbackFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = (new HashMap());
    private View contentView_;

    @Override
    public void onCreate(Bundle bundle) {
        // Installs this fragment's notifier while init_ runs, so that
        // registerOnViewChangedListener attaches this instance to it, then restores the previous
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, while no content view is held.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it returns one; otherwise it inflates fragment_feedback
        // without attaching it, since the framework adds the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_feedback, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so that a destroyed view hierarchy is not kept alive by the
        // fragment.
        contentView_ = null;
        feedbackItemContainer = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(getActivity());
        navigation = NavigationModule_.getInstance_(getActivity());
        assetManager = AssetManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged and therefore init, only after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FeedbackFragment_.FragmentBuilder_ builder() {
        return new FeedbackFragment_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put; the cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views must be assigned before init, because bind and setClickable use
        // feedbackItemContainer and progressBar.
        feedbackItemContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.feedbackItemContainer));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        init();
    }

    @Override
    void bind(final FeedbackDTO feedback) {
        // The success callback may run off the UI thread, so view building is posted to it with no
        // delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackFragment_.super.bind(feedback);
            }
        }
        , 0L);
    }

    @Override
    public void allowChildClick() {
        // Also posted to the UI thread, because it changes view state.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackFragment_.super.allowChildClick();
            }
        }
        , 0L);
    }

    @Override
    void fetchFeedback() {
        // Runs the request setup in the background, and forwards any Throwable to the default
        // uncaught handler instead of losing it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FeedbackFragment_.super.fetchFeedback();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FeedbackFragment_.FragmentBuilder_, FeedbackFragment>
    {


        @Override
        public FeedbackFragment build() {
            // Creates the concrete subclass and hands it the arguments collected by the builder.
            FeedbackFragment_ fragment_ = new FeedbackFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
