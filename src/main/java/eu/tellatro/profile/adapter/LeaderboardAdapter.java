/*
 * Supplies leaderboard rows to a RecyclerView, creating a LeaderBoardItemView per row and binding
 * it to the ElementDTO at that position.
 */
package eu.tellatro.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.profile.model.ElementDTO;
import eu.tellatro.profile.view.LeaderBoardItemView;
import eu.tellatro.profile.view.LeaderBoardItemView_;
import eu.tellatro.view.ViewWrapper;

public class LeaderboardAdapter extends RecyclerViewAdapterBase<ElementDTO, View> {

    protected Context context;

    public LeaderboardAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Builds the row from the stored context; the viewType argument is not used, so all rows
        // share one layout.
        return LeaderBoardItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> holder, int position) {
        // The cast is valid because every row view comes from LeaderBoardItemView_.build.
        LeaderBoardItemView view = (LeaderBoardItemView) holder.getView();
        ElementDTO elementDTO = getItem(position);
        view.bind(elementDTO);

    }
}
