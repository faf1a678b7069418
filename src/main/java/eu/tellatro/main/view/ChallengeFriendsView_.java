/*
 * Subclass of ChallengeFriendsView that inflates R.layout.view_challenge_friends into itself and
 * fills the parent's four view fields. Every constructor runs init_, which registers this object
 * with its own OnViewChangedNotifier. onFinishInflate then inflates the layout once and fires that
 * notifier, which calls onViewChanged to look up the views by id. The static build methods create
 * an instance and call onFinishInflate directly, because a view made in code does not get that
 * callback from layout inflation.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChallengeFriendsView_ extends ChallengeFriendsView implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated only once, even if the method is reached
     * both through build and through the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChallengeFriendsView_(Context context) {
        super(context);
        init_();
    }

    public ChallengeFriendsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChallengeFriendsView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ChallengeFriendsView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @SuppressWarnings("unchecked")
    public static ChallengeFriendsView build(Context context) {
        ChallengeFriendsView_ instance = new ChallengeFriendsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_challenge_friends, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so that the static register call below adds the listener
        // to it, then restores the previous notifier so that registrations for other views are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: a wrong T fails with a ClassCastException at the caller's assignment, not
     * here.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T)findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static ChallengeFriendsView build(Context context, AttributeSet attrs) {
        ChallengeFriendsView_ instance = new ChallengeFriendsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static ChallengeFriendsView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ChallengeFriendsView_ instance = new ChallengeFriendsView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static ChallengeFriendsView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ChallengeFriendsView_ instance = new ChallengeFriendsView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id, which leaves the field null.
        challengesHeaderTitleTextView = (TextView) hasViews.internalFindViewById(R.id.challengesHeaderTitleTextView);
        challengeHeaderSubTitleTextView = (TextView) hasViews.internalFindViewById(R.id.challengeHeaderSubTitleTextView);
        emptyView = (ImageView) hasViews.internalFindViewById(R.id.emptyView);
        emptyTextView = (TextView) hasViews.internalFindViewById(R.id.emptyTextView);
    }
}
