/*
 * Adds inflation and view binding to LeaderBoardItemView through the AndroidAnnotations view API.
 * The constructors register the view on its own notifier through init_. onFinishInflate inflates
 * view_leaderboard_item into this view and fires the notifier. That runs onViewChanged, which
 * looks up userImage, userName and totalXp and then calls init(). Views made in code should come
 * from a build method, which calls onFinishInflate.
 */
package eu.tellatro.profile.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.shared.ProfileImageView;

public final class LeaderBoardItemView_
    extends LeaderBoardItemView
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Makes inflation run only once per instance, even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public LeaderBoardItemView_(Context context) {
        super(context);
        init_();
    }

    public LeaderBoardItemView_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LeaderBoardItemView_(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static LeaderBoardItemView build(Context context) {
        LeaderBoardItemView_ instance = new LeaderBoardItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // This view is the parent, so the layout's children become this view's children before
            // the notifier fires.
            inflate(getContext(), R.layout.view_leaderboard_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's own notifier is current only while this view registers on it; the previous
        // one is then put back.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static LeaderBoardItemView build(Context context, android.util.AttributeSet attrs) {
        LeaderBoardItemView_ instance = new LeaderBoardItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LeaderBoardItemView build(Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        LeaderBoardItemView_ instance = new LeaderBoardItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        userImage = ((ProfileImageView) hasViews.internalFindViewById(R.id.userImage));
        userName = ((TextView) hasViews.internalFindViewById(R.id.userName));
        totalXp = ((TextView) hasViews.internalFindViewById(R.id.totalXp));
        // Runs after all three fields are set, so init may use them; a missing id leaves its field
        // null.
        init();
    }

}
