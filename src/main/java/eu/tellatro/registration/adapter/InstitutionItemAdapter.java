/*
 * Feeds institutions into a recycler list, showing each in a diagnosis item view and giving the
 * fast scrollbar a letter per row. Each row is built by DiagnosisItemView_.build and bound with
 * the institution alone.
 */
package eu.tellatro.registration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.db.model.Institution;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.diagnosis.view.DiagnosisItemView;
import eu.tellatro.diagnosis.view.DiagnosisItemView_;
import eu.tellatro.view.ViewWrapper;

public class InstitutionItemAdapter extends RecyclerViewAdapterBase<Institution, View> implements INameableAdapter {
    private Context context;
    private DiagnosisNavigation navigation;

    public InstitutionItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Rows ignore parent and viewType, so every row is the same kind of view.
        return DiagnosisItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> holder, int position) {
        DiagnosisItemView view = (DiagnosisItemView) holder.getView();
        view.bind(getItem(position));
    }

    public void setNavigation(DiagnosisNavigation navigation) {
        this.navigation = navigation;
    }

    @Override
    public Character getCharacterForElement(int i) {
        // The scrollbar letter is the first character of the institution's country value; any
        // exception from a missing item or a null or empty value leaves a space.
        Character c = ' ';
        try {
            c = getItem(i).getCountry().charAt(0);
        } catch (Exception e) {

        }
        return c;
    }

}
