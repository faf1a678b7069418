/*
 * Supplies solved-patient rows to a RecyclerView, creating a PatientDoneView per row and binding
 * it to the SolvedPatientDTO at that position.
 */
package eu.tellatro.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.main.model.SolvedPatientDTO;
import eu.tellatro.profile.view.PatientDoneView;
import eu.tellatro.profile.view.PatientDoneView_;
import eu.tellatro.view.ViewWrapper;

public class PatientsAdapter extends RecyclerViewAdapterBase<SolvedPatientDTO, View> {

    protected Context context;

    public PatientsAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // Every row uses the same view type, since viewType is ignored.
        return PatientDoneView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> holder, int position) {
        // The cast holds because each row view is created by PatientDoneView_.build above.
        PatientDoneView view = (PatientDoneView) holder.getView();
        SolvedPatientDTO patientDTO = getItem(position);
        view.bind(patientDTO);

    }
}
