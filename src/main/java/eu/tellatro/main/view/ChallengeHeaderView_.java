/*
 * Subclass of ChallengeHeaderView that inflates R.layout.view_challenges_header into itself and
 * binds its single title field. Construction registers this object with a per-instance
 * OnViewChangedNotifier through init_. onFinishInflate inflates the layout once and fires the
 * notifier, which calls onViewChanged to look up the title. Use build to get a ready view from
 * code, because build calls onFinishInflate itself.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChallengeHeaderView_ extends ChallengeHeaderView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    /**
     * Not final, unlike its counterpart in ChallengeFriendsView_, but it is only assigned here.
     */
    private OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChallengeHeaderView_(Context context) {
        super(context);
        init_();
    }

    public ChallengeHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChallengeHeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ChallengeHeaderView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Returns an already inflated instance, so bind can be called on the result right away.
     */
    @SuppressWarnings("unchecked")
    public static ChallengeHeaderView build(Context context) {
        ChallengeHeaderView_ instance = new ChallengeHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a repeated call from inflating the layout again, while
        // super.onFinishInflate still runs on every call.
        if (! alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_challenges_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Must run in each constructor before onFinishInflate; otherwise notifyViewChanged would have
     * no listener and the title field would stay null.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static ChallengeHeaderView build(Context context, AttributeSet attrs) {
        ChallengeHeaderView_ instance = new ChallengeHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static ChallengeHeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ChallengeHeaderView_ instance = new ChallengeHeaderView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static ChallengeHeaderView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ChallengeHeaderView_ instance = new ChallengeHeaderView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Resolves to null if the layout has no such id, and bind would then fail.
        challengesHeaderTitleTextView = (TextView) hasViews.internalFindViewById(R.id.challengesHeaderTitleTextView);
    }
}
