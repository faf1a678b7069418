/*
 * Adapter over ImageDTO rows in which every row is an ImageSelectorItemView built through its
 * builder, whatever the view type. The height given at construction is passed to each bind
 * together with the row position, the image and the total count.
 */
package eu.tellatro.card.adapter;

import android.view.ViewGroup;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.card.view.ImageSelectorItemView;
import eu.tellatro.card.view.ImageSelectorItemView_;
import eu.tellatro.shared.model.ImageDTO;
import eu.tellatro.view.ViewWrapper;

public class ImageSelectorAdapter extends RecyclerViewAdapterBase<ImageDTO, ImageSelectorItemView> {

    /**
     * Fixed at construction; later changes to the list's height are not passed on.
     */
    private int recycleViewHeight;

    public ImageSelectorAdapter(int recycleViewHeight) {
        super();
        this.recycleViewHeight = recycleViewHeight;
    }

    @Override
    protected ImageSelectorItemView onCreateItemView(ViewGroup parent, int viewType) {
        return ImageSelectorItemView_.build(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewWrapper<ImageSelectorItemView> holder, int position) {
        // getItem indexes items directly here, since this adapter has no header offset.
        holder.getView().bind(recycleViewHeight,position,getItem(position),getItemCount());
    }
}
