/*
 * Fills in FeedListItemView before it is used: each constructor looks up the shared service
 * instances, and the first onFinishInflate inflates view_feed_list_item into the view. The
 * inflation then notifies onViewChanged, which finds each child view by id and sends clicks on
 * root to onClick. The static build methods construct and call onFinishInflate at once, so views
 * made in code are inflated the same way as ones made from XML. timerInteraction is moved onto a
 * background executor.
 */
package eu.tellatro.practice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreApplication_;
import eu.tellatro.core.NavigationModule_;
import eu.tellatro.db.AssetManager_;
import eu.tellatro.net.WebServerService_;
import eu.tellatro.onboarding.controller.OnBoardingManager_;
import eu.tellatro.shared.view.CircleIconView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedListItemView_ extends FeedListItemView implements HasViews, OnViewChangedListener {

    /**
     * Keeps a second onFinishInflate call, for example after build, from inflating the layout
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedListItemView_(Context context) {
        super(context);
        init_();
    }

    public FeedListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FeedListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static FeedListItemView build(Context context) {
        FeedListItemView_ instance = new FeedListItemView_(context);
        // Calling it directly inflates and binds the children, so the returned view is ready for
        // bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_feed_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's own notifier current while setting up, so the listener registers
        // there, and then restores whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CoreApplication_.getInstance();
        onBoardingManager = OnBoardingManager_.getInstance_(getContext());
        assetManager = AssetManager_.getInstance_(getContext());
        webServerService = WebServerService_.getInstance_(getContext());
        navigation = NavigationModule_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static FeedListItemView build(Context context, AttributeSet attrs) {
        FeedListItemView_ instance = new FeedListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FeedListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        FeedListItemView_ instance = new FeedListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Any id missing from the layout leaves its field null; only root is checked before use.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        examineResult = (TextView) hasViews.internalFindViewById(R.id.examineResult);
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        root = (RelativeLayout) hasViews.internalFindViewById(R.id.root);
        listItemIcon = (CircleIconView) hasViews.internalFindViewById(R.id.listItemIcon);
        examineResultContainer = (FrameLayout) hasViews.internalFindViewById(R.id.examineResultContainer);
        correctnessIndicator = (ImageView) hasViews.internalFindViewById(R.id.correctnessIndicator);
        sideViewContainer = (FrameLayout) hasViews.internalFindViewById(R.id.sideViewContainer);
        card = (LinearLayout) hasViews.internalFindViewById(R.id.card);
        border = (LinearLayout) hasViews.internalFindViewById(R.id.border);
        if (root != null) {
            root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FeedListItemView_.this.onClick();
                }
            });
        }
    }

    @Override
    protected void timerInteraction(final String action, final String timerId) {
        // Runs the base call on a background thread with no id, no delay and no serial key; any
        // throwable goes to the default handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0l, "") {

            @Override
            public void execute() {
                try {
                    FeedListItemView_.super.timerInteraction(action, timerId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
