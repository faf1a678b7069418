/*
 * Supplies achievement rows to a RecyclerView, creating an AchievementView for each row and
 * binding it in achievements mode.
 */
package eu.tellatro.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.main.model.AchievementDTO;
import eu.tellatro.profile.enums.AchievementItemType;
import eu.tellatro.profile.view.AchievementView;
import eu.tellatro.profile.view.AchievementView_;
import eu.tellatro.view.ViewWrapper;

public class AchievementsAdapter extends RecyclerViewAdapterBase<AchievementDTO, View> {

    /**
     * Used only to build row views; the parent passed to onCreateItemView is ignored.
     */
    private Context context;

    public AchievementsAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return AchievementView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> holder, int position) {
        // The cast holds because onCreateItemView only ever creates AchievementView_ instances.
        AchievementView view = (AchievementView) holder.getView();
        AchievementDTO achievement = getItem(position);
        // Every row is bound as ACHIEVEMENTS, whatever the item holds.
        view.bind(achievement, AchievementItemType.ACHIEVEMENTS);

    }
}
