/*
 * Extends the list adapter with three row kinds: a header fixed at position 0, ordinary items, and
 * a loading footer. The footer is a null entry at the end of items that stays there while
 * isLoadingAdded is set. getItemViewType picks the kind from the position and that flag, and both
 * view creation and binding dispatch on that kind to the abstract hooks a subclass fills in. With
 * the header on, positions are offset by one, so getItemCount and getItem translate between
 * adapter positions and indexes in items. clear resets the footer flag along with the list, and
 * getSpanSize lets a grid give header and footer rows a wider span.
 */
package eu.tellatro.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import eu.tellatro.view.ViewWrapper;

public abstract class InfiniteScrollRecyclerViewAdapter<T, V extends View> extends RecyclerViewAdapterBase<T,V>{

    /**
     * View type codes returned by getItemViewType and received by onCreateItemView; both switch
     * statements dispatch on these values.
     */
    public static final int HEADER = 0;
    public static final int ITEM = 1;
    public static final int LOADING = 2;

    /**
     * True while a null footer entry sits at the end of items; getItemViewType reads it to treat
     * the last position as the footer.
     */
    private boolean isLoadingAdded = false;

    @Override
    protected V onCreateItemView(ViewGroup parent, int viewType) {
            // Any viewType other than the three codes falls through and returns null.
            switch(viewType) {
                case HEADER:
                    return createHeaderView(parent, viewType);
                case ITEM:
                    return createItemView(parent, viewType);
                case LOADING:
                    return createLoadingView(parent, viewType);
            }
            return null;
    }

    public abstract V createHeaderView(ViewGroup parent, int viewType);
    public abstract V createItemView(ViewGroup parent, int viewType);
    public abstract V createLoadingView(ViewGroup parent, int viewType);
    public abstract void onBindHeaderView(ViewWrapper<V> holder, int position);
    public abstract void onBindItemView(ViewWrapper<V> holder, int position);
    public abstract void onBindLoadingView(ViewWrapper<V> holder, int position);

    @Override
    public void onBindViewHolder(ViewWrapper<V> holder, int position) {

        // Uses the same type rule as creation, so a holder made for a kind is bound by that kind's
        // hook; an unknown type binds nothing.
        switch (getItemViewType(position)) {
            case HEADER:
                onBindHeaderView(holder,position);
                break;
            case ITEM:
                onBindItemView(holder,position);
                break;
            case LOADING:
                onBindLoadingView(holder,position);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The header wins at position 0; the last position is the footer only while isLoadingAdded
        // is set. Example with the header and three entries, the last a null footer: getItemCount
        // is 4, so 0 is HEADER, 1 and 2 are ITEM and 3 is LOADING.
        return (position == 0) && hasHeaderView() ? HEADER : (position == getItemCount() - 1 && isLoadingAdded ? LOADING : ITEM);
    }

    /**
     * Defaults to true; every count and index shift in this class follows it, so an override
     * returning false removes the one-position offset everywhere.
     */
    public boolean hasHeaderView(){
        return true;
    }

    @Override
    public int getItemCount() {
        // Counts every entry in items, the footer entry included, plus one slot for the header.
        return items.size() + (hasHeaderView() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // Subtracts the header slot to reach an index in items; with the header on, position 0
        // would give index -1, so this must not be called for the header row.
        return hasHeaderView() ? items.get(position - 1) : items.get(position);
    }

    /**
     * Sets the flag before adding the null entry, so the onChange listener fired by add already
     * sees the footer as present; add issues no RecyclerView insert notification.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(null);
    }

    /**
     * Does nothing unless the flag is set, then removes the last entry in items as the footer.
     * Example: header plus entries A, B and the footer gives index 2 in items and notifies adapter
     * position 3.
     */
    public void removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false;

            int position = items.size() - 1;
            Log.d("REMOVE_LOADING", position + ".");
            // position is -1 when items is empty; the flag has been cleared either way.
            if (position >= 0) {
                items.remove(position);
                // This path notifies the RecyclerView directly and does not fire the onChange
                // listener.
                notifyItemRemoved(position + (hasHeaderView() ? 1 : 0));
            }
        }
    }

    @Override
    public void clear() {
        // The footer entry goes with the cleared list, so the flag is reset to keep
        // getItemViewType from treating a real last item as LOADING.
        super.clear();
        isLoadingAdded = false;
    }

    /**
     * Item grid layout width to span size.
     * Header grid layout width to span size.
     *
     * @param position index of item in adapter
     * @return span size
     */
    public int getSpanSize(int position) {
        // Item rows take getItemSpanSize, header and loading rows take getHeaderSpanSize; with the
        // defaults an item spans 1 and the header or footer 3.
        switch (getItemViewType(position)) {
            case ITEM:
                return getItemSpanSize();
            case LOADING:
                return getHeaderSpanSize();
            case HEADER:
                return getHeaderSpanSize();
            default:
                return getItemSpanSize();
        }

    }

    /**
     * Shared by the header and the loading footer.
     */
    public int getHeaderSpanSize() {
        return  3;
    }

    public int getItemSpanSize() {
        return 1;
    }
}
