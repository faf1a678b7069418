/*
 * Shows practice specialisations in the shared infinite-scroll adapter: one PracticeHeaderCardView
 * header bound to a MainScreenDTO status, followed by one PracticeSpecializationCardView per
 * SpecializationDTO. The most recently built header is kept so callers can reach it through
 * getHeaderCardView. clear drops both the header and the status before the base class clears its
 * own data.
 */
package eu.tellatro.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import eu.tellatro.adapter.InfiniteScrollRecyclerViewAdapter;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.model.SpecializationDTO;
import eu.tellatro.main.view.PracticeHeaderCardView;
import eu.tellatro.main.view.PracticeHeaderCardView_;
import eu.tellatro.main.view.PracticeSpecializationCardView;
import eu.tellatro.main.view.PracticeSpecializationCardView_;
import eu.tellatro.view.ViewWrapper;

public class PracticeSpecialisationCardAdapter extends InfiniteScrollRecyclerViewAdapter<SpecializationDTO, View> {

    /**
     * Set only in createHeaderView, so it is null until the header is first created and again
     * after clear.
     */
    protected PracticeHeaderCardView headerCardView;

    protected MainScreenDTO status;

    public PracticeSpecialisationCardAdapter(MainScreenDTO status) {
        this.status = status;
    }

    @Override
    public View createHeaderView(ViewGroup parent, int viewType) {
        headerCardView = PracticeHeaderCardView_.build(parent.getContext());
        return headerCardView;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return PracticeSpecializationCardView_.build(parent.getContext());
    }

    @Override
    public View createLoadingView(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderView(ViewWrapper<View> holder, int position) {
        final PracticeHeaderCardView v = (PracticeHeaderCardView) holder.getView();
        // Binds with whatever status is held at that moment, which is null once clear has run.
        v.bind(PracticeHeaderCardView.Version.PRACTICE, status);
    }

    @Override
    public void onBindItemView(ViewWrapper<View> holder, int position) {
        // Card views are reused for other positions, so their progress bars still hold the
        // previous item's values until they are zeroed below.
        final PracticeSpecializationCardView v = (PracticeSpecializationCardView) holder.getView();

        // Reset the progress bars before binding the new item
        v.progressBar1.setProgress(0);
        v.progressBar2.setProgress(0);
        v.progressBar3.setProgress(0);

        v.bind(getItem(position));
    }

    @Override
    public void onBindLoadingView(ViewWrapper<View> holder, int position) {

    }

    public PracticeHeaderCardView getHeaderCardView() {
        return headerCardView;
    }

    @Override
    public void clear() {
        this.headerCardView = null;
        this.status = null;
        super.clear();
    }
}
