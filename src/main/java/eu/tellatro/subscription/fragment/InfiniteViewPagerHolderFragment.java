/*
 * Shows a model's highlight elements in a pager. Once the pager view and the model are assigned,
 * init builds an adapter over the model's items, binds it, then selects the model's current index.
 */
package eu.tellatro.subscription.fragment;

import eu.tellatro.core.CoreFragment;
import eu.tellatro.subscription.InfiniteViewPagerWithIndicator;
import eu.tellatro.subscription.SubscriptionHighlightElementAdapter;
import eu.tellatro.subscription.model.SubscriptionHighlightElementsWrapper;

public class InfiniteViewPagerHolderFragment extends CoreFragment {

    protected InfiniteViewPagerWithIndicator highlightElementsViewPager;

    protected SubscriptionHighlightElementAdapter adapter;

    protected SubscriptionHighlightElementsWrapper model;

    protected void init(){
        // Setup is skipped when the model is null or holds exactly one item. An empty list still
        // passes this check.
        if(model != null && model.getItems().size() != 1) {
            adapter = new SubscriptionHighlightElementAdapter(getActivity().getSupportFragmentManager(), model.getItems());
            highlightElementsViewPager.bind(adapter, true);
            highlightElementsViewPager.setCurrentItem(model.getCurrentItemIndex());
        }
    }
}
