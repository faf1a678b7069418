/*
 * Lists Diagnoses in a RecyclerView and gives the fast-scroll bar a letter for each row. Rows are
 * DiagnosisItemView instances built from the context passed to the constructor. Each bind passes
 * the item, the navigation and the row position, so setNavigation must be called before rows are
 * bound or they receive null.
 */
package eu.tellatro.diagnosis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import eu.tellatro.adapter.RecyclerViewAdapterBase;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.diagnosis.view.DiagnosisItemView;
import eu.tellatro.diagnosis.view.DiagnosisItemView_;
import eu.tellatro.view.ViewWrapper;

public class DiagnosisAdapter extends RecyclerViewAdapterBase<Diagnoses, View> implements INameableAdapter
{
	private boolean isRootLevel = false;
	private Context context;
	private DiagnosisNavigation navigation;

	public DiagnosisAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View onCreateItemView(ViewGroup parent, int viewType) {
		return DiagnosisItemView_.build(this.context);
	}

	@Override
	public void onBindViewHolder(ViewWrapper<View> holder, int position) {
		DiagnosisItemView view = (DiagnosisItemView) holder.getView();
		Diagnoses item = getItem(position);

		// The position is passed along with the item, so the view knows which row it shows.
		view.bind(item, navigation, position);
	}

	public void setNavigation(DiagnosisNavigation navigation) {
		this.navigation = navigation;
	}

	public void setIsRootLevel(boolean isRootLevel){
		this.isRootLevel = isRootLevel;
	}

    /**
     * Returns the first letter of the item's title as the scroll-bar label. A null item, a null
     * title or an empty title throws, and the catch turns that into a space.
     */
    @Override
    public Character getCharacterForElement(int index) {
        try {
            return this.getItem(index).getTitle().charAt(0);
        } catch(Exception e) {
            return ' ';
        }
    }
}
