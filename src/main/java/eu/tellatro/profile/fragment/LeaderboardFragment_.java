/*
 * Connects LeaderboardFragment to the Android lifecycle. onCreate reads the optional leaderBoard
 * argument and fetches the web and navigation services, onCreateView inflates the leaderboard
 * layout, and onViewCreated triggers onViewChanged, which binds the RecyclerView and spinner and
 * then calls init(). fetchLeaderBoard is moved to a background executor, while addLeaderBoardItems
 * and setUpSpinnerTitles are posted to the main thread, so the fetch callback can update the
 * spinner and list from any thread. onDestroyView clears the view references until the next view
 * is bound.
 */
package eu.tellatro.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import eu.tellatro.core.NavigationModule_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.profile.model.LeaderBoardDTO;
import eu.tellatro.profile.model.LeaderBoardWrapper;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeaderboardFragment_ extends LeaderboardFragment implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String LEADER_BOARD_ARG = "leaderBoard";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener, then restores
        // the previous one so that other components do not register here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so leaderBoard and the services are already set when the
        // base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is kept; otherwise the layout is inflated unattached,
        // for the fragment manager to add.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A UI task posted after this point finds spinner null, and setUpSpinnerTitles in the base
        // class returns early in that case.
        contentView_ = null;
        this.recyclerView = null;
        this.spinner = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        webServerService = WebServerService_.getInstance_(getActivity());
        navigation = NavigationModule_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, the only listener registered with this notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        this.spinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.spinner));
        // init() is called after both views are bound, because it uses recyclerView immediately.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // leaderBoard keeps its initial value when the key or the whole Bundle is missing.
            if (args_.containsKey(LEADER_BOARD_ARG)) {
                leaderBoard = ((LeaderBoardWrapper) args_.getSerializable(LEADER_BOARD_ARG));
            }
        }
    }

    @Override
    protected void addLeaderBoardItems(final LeaderBoardDTO leaderBoard) {
        // Posted to the main thread with no delay, because these calls come from the fetch
        // callback and touch the adapter and spinner. setUpSpinnerTitles below does the same.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LeaderboardFragment_.super.addLeaderBoardItems(leaderBoard);
            }

        }
        , 0);
    }

    @Override
    protected void setUpSpinnerTitles() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LeaderboardFragment_.super.setUpSpinnerTitles();
            }

        }
        , 0);
    }

    @Override
    protected void fetchLeaderBoard() {
        // Sets up the request off the main thread. No caller waits for the task, so a Throwable
        // goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LeaderboardFragment_.super.fetchLeaderBoard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }


    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LeaderboardFragment>
    {


        @Override
        public LeaderboardFragment build() {
            // Builds this subclass, so the lifecycle wiring above applies to the returned
            // fragment.
            LeaderboardFragment_ fragment_ = new LeaderboardFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ leaderBoard(LeaderBoardWrapper leaderBoard) {
            args.putSerializable(LEADER_BOARD_ARG, leaderBoard);
            return this;
        }

    }

}
