/*
 * RecyclerView adapter that lists countries in the onboarding location picker, drawing each row as
 * a LocationListItemView, and supplies first letters to the alphabet scrollbar indicator. The
 * continueWithUniversity flag given at construction is passed to every row's bind call.
 */
package eu.tellatro.new_login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.db.model.Country;
import eu.tellatro.new_login.view.LocationListItemView;
import eu.tellatro.new_login.view.LocationListItemView_;
import eu.tellatro.view.ViewWrapper;

public class CountryItemAdapterForOnboarding extends RecyclerViewAdapterBase<Country, View> implements INameableAdapter {

    private Context context;
    /**
     * Fixed for the adapter's lifetime and forwarded unchanged to each bind.
     */
    private boolean continueWithUniversity;

    public CountryItemAdapterForOnboarding(Context context,boolean continueWithUniversity) {
        this.context = context;
        this.continueWithUniversity = continueWithUniversity;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // A new row view is built for each view holder; its content is filled later in
        // onBindViewHolder.
        return LocationListItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> holder, final int position) {
        ((LocationListItemView) holder.getView()).bind(getItem(position), position, continueWithUniversity);
    }

    @Override
    public Character getCharacterForElement(int position) {
        try {
            // First character of the country name; for example, "Spain" gives 'S'. A null item or
            // name, an empty name or a bad position throws, and the catch falls through to a
            // space.
            return getItem(position).getCountry().charAt(0);
        }
        catch (Exception e) {
        }
        return ' ';
    }

}
