/*
 * An adapter that builds one FeedListItemView per row and binds each row with its scored result,
 * its position and the total row count.
 */
package eu.tellatro.practice.adapter;

import android.view.ViewGroup;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.practice.view.FeedListItemView;
import eu.tellatro.practice.view.FeedListItemView_;
import eu.tellatro.shared.model.TestResultForScoringDTO;
import eu.tellatro.view.ViewWrapper;

/**
 * Rows of scored test results on the score screen, one FeedListItemView each.
 */
public class ResultFeedAdapter extends RecyclerViewAdapterBase<TestResultForScoringDTO, FeedListItemView> {

    @Override
    protected FeedListItemView onCreateItemView(ViewGroup parent, int viewType) {
        // Unlike FeedAdapter, this sets no layout params on the new row.
        return FeedListItemView_.build(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewWrapper<FeedListItemView> holder, int position) {
        // The item comes first here, while FeedAdapter passes the position first. These are two
        // different bind overloads of FeedListItemView.
        holder.getView().bind(getItem(position), position, getItemCount());
    }
}
