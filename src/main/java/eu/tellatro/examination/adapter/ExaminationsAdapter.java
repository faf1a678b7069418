/*
 * Feeds examinations into an infinite-scroll list that has no header rows and no loading rows,
 * drawing each item as a LaboratoryItemView. The navigation, root-level flag and selection state
 * come from the three setters and are read only when a row is bound. They must therefore be set
 * before rows are bound, or those rows use the old values.
 */
package eu.tellatro.examination.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.tellatro.patientapp.R;

import eu.tellatro.adapter.InfiniteScrollRecyclerViewAdapter;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.db.model.Examination;
import eu.tellatro.examination.model.ExaminationNavigation;
import eu.tellatro.examination.view.LaboratoryItemView;
import eu.tellatro.examination.view.LaboratoryItemView_;
import eu.tellatro.view.ViewWrapper;

public class ExaminationsAdapter extends InfiniteScrollRecyclerViewAdapter<Examination, View> {

    /**
     * The default of false makes every row bind with resource 0.
     */
    private boolean isRootLevel = false;
    private ExaminationNavigation navigation;
    private LaboratoryItemView.SelectionState selectionState;

    @Override
    public boolean hasHeaderView() {
        return false;
    }

    @Override
    public View createHeaderView(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderView(ViewWrapper<View> holder, int position) {

    }

    @Override
    public View createItemView(ViewGroup parent, int viewTypeParent) {
        // A new view is built on each call, and onBindItemView casts it back to
        // LaboratoryItemView.
        return LaboratoryItemView_.build(parent.getContext());
    }

    @Override
    public void onBindItemView(ViewWrapper<View> holder, int position) {
        // The value stays 0 when no header string applies. At root level, position 0 gets the
        // general header, and a Diagnoses item at position 3 gets the diagnoses header. Any other
        // item gets 0.
        int resource = 0;
        if (isRootLevel) {
            if (position == 0) {
                resource = R.string.ExaminationsFragment_header;
            }
            else {
                if (getItem(position) instanceof Diagnoses)
                    resource = R.string.ExaminationsFragment_diagnoses_header;
            }
        }
        ((LaboratoryItemView) holder.getView()).bind(getItem(position), navigation, resource, selectionState);
    }

    @Override
    public View createLoadingView(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindLoadingView(ViewWrapper<View> holder, int position) {

    }

    public void setNavigation(ExaminationNavigation navigation) {
        this.navigation = navigation;
    }

    public void setIsRootLevel(boolean isRootLevel) {
        this.isRootLevel = isRootLevel;
    }

    public void setSelectionState(LaboratoryItemView.SelectionState selectionState) {
        this.selectionState = selectionState;
    }
}
