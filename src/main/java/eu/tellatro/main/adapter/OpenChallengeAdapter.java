/*
 * Feeds a list of ChallengeDTO items into the shared infinite-scroll adapter. The header row is a
 * ChallengeHeaderView, and each item row is an AchievementView that shows one challenge in the
 * challenges mode. Views are built from the Context given at construction rather than from the
 * parent.
 */
package eu.tellatro.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.tellatro.adapter.InfiniteScrollRecyclerViewAdapter;
import eu.tellatro.main.model.ChallengeDTO;
import eu.tellatro.main.view.ChallengeHeaderView;
import eu.tellatro.main.view.ChallengeHeaderView_;
import eu.tellatro.profile.enums.AchievementItemType;
import eu.tellatro.profile.view.AchievementView;
import eu.tellatro.profile.view.AchievementView_;
import eu.tellatro.view.ViewWrapper;

public class OpenChallengeAdapter extends InfiniteScrollRecyclerViewAdapter<ChallengeDTO, View> {

    private Context context;

    public OpenChallengeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View createHeaderView(ViewGroup parent, int viewType) {
        return ChallengeHeaderView_.build(context);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return AchievementView_.build(context);
    }

    @Override
    public View createLoadingView(ViewGroup parent, int viewType) {
        // Returns null, so this adapter supplies no view for the loading row.
        return null;
    }

    @Override
    public void onBindHeaderView(ViewWrapper<View> holder, int position) {
        final ChallengeHeaderView v = (ChallengeHeaderView) holder.getView();

    }

    /**
     * Binds getItem(position) with AchievementItemType.CHALLENGES, so each row renders its
     * challenge through the achievement view.
     */
    @Override
    public void onBindItemView(ViewWrapper<View> holder, int position) {
        ((AchievementView)holder.getView()).bind(getItem(position), AchievementItemType.CHALLENGES);
    }

    @Override
    public void onBindLoadingView(ViewWrapper<View> holder, int position) {

    }
}
