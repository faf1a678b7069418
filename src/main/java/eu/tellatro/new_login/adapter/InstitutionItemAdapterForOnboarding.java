/*
 * RecyclerView adapter that lists institutions in the onboarding location picker, drawing each row
 * as a LocationListItemView, and gives the alphabet scrollbar indicator one letter per position.
 */
package eu.tellatro.new_login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.db.model.Institution;
import eu.tellatro.new_login.view.LocationListItemView;
import eu.tellatro.new_login.view.LocationListItemView_;
import eu.tellatro.view.ViewWrapper;

public class InstitutionItemAdapterForOnboarding extends RecyclerViewAdapterBase<Institution, View>
    implements INameableAdapter {

    private Context context;

    public InstitutionItemAdapterForOnboarding(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // A new row view is built for each view holder and filled in onBindViewHolder through the
        // single-argument bind.
        return LocationListItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> holder, final int position) {
        ((LocationListItemView) holder.getView()).bind(getItem(position));
    }

    @Override
    public Character getCharacterForElement(int position) {
        try {
            // The letter is taken from the institution's getCountry value. A null or empty value
            // or a bad position throws and yields a space instead.
            return getItem(position).getCountry().charAt(0);
        }
        catch (Exception e) {
        }
        return ' ';
    }

}
