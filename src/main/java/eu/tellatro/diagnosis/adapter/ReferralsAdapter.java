/*
 * Lists Referrals in a RecyclerView, reusing DiagnosisItemView rows built from the context passed
 * to the constructor. Each row is bound with the referral alone, without navigation or position.
 */
package eu.tellatro.diagnosis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.db.model.Referrals;
import eu.tellatro.diagnosis.view.DiagnosisItemView;
import eu.tellatro.diagnosis.view.DiagnosisItemView_;
import eu.tellatro.view.ViewWrapper;

public class ReferralsAdapter extends RecyclerViewAdapterBase<Referrals, View> implements INameableAdapter
{

    Context context;
    public ReferralsAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return DiagnosisItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> holder, int position) {
        // Safe to cast because onCreateItemView builds every row as a DiagnosisItemView.
        DiagnosisItemView view = (DiagnosisItemView) holder.getView();
        Referrals item = getItem(position);
        view.bind(item);
    }

    /**
     * Every row gets a blank label, so the fast-scroll indicator shows no letter for referrals.
     */
    @Override
    public Character getCharacterForElement(int index) {
        return ' ';
    }
}
