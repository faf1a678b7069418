/*
 * Feeds countries into a recycler list, showing each in a diagnosis item view and giving the fast
 * scrollbar a letter per row. Rows are built by DiagnosisItemView_.build and bound with the
 * country, its position and the continueWithUniversity flag set at construction.
 */
package eu.tellatro.registration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.db.model.Country;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.diagnosis.view.DiagnosisItemView;
import eu.tellatro.diagnosis.view.DiagnosisItemView_;
import eu.tellatro.view.ViewWrapper;

public class CountryItemAdapter extends RecyclerViewAdapterBase<Country, View> implements INameableAdapter {
    private Context context;
    private DiagnosisNavigation navigation;
    /**
     * Fixed at construction and passed to every row bind.
     */
    private boolean continueWithUniversity;

    public CountryItemAdapter(Context context, boolean continueWithUniversity) {
        this.context = context;
        this.continueWithUniversity = continueWithUniversity;

    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return DiagnosisItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> holder, int position) {
        DiagnosisItemView view = (DiagnosisItemView) holder.getView();
        view.bind(getItem(position), position, continueWithUniversity);
    }

    public void setNavigation(DiagnosisNavigation navigation) {
        this.navigation = navigation;
    }

    @Override
    public Character getCharacterForElement(int i) {
        // Falls back to a space when the item, its country name or the name's first character is
        // missing; for example, an empty name throws and yields ' '.
        Character c = ' ';
        try {
            c = getItem(i).getCountry().charAt(0);
        } catch (Exception e) {

        }
        return c;
    }

}
