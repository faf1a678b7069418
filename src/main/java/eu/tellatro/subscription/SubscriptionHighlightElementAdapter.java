/*
 * Loops subscription highlight DTOs in a pager by creating a highlight fragment for each DTO copy
 * the base adapter holds.
 */
package eu.tellatro.subscription;

import androidx.fragment.app.FragmentManager;

import eu.tellatro.shared.model.SubscriptionScreenHighlightElementDTO;
import eu.tellatro.subscription.fragment.SubscriptionHighlightElementFragment;
import eu.tellatro.subscription.fragment.SubscriptionHighlightElementFragment_;

import java.util.List;

public class SubscriptionHighlightElementAdapter extends InfiniteViewPagerAdapterBase<SubscriptionScreenHighlightElementDTO, SubscriptionHighlightElementFragment> {

    public SubscriptionHighlightElementAdapter(FragmentManager fm, List<SubscriptionScreenHighlightElementDTO> dtoList) {
        super(fm, dtoList);
    }

    @Override
    protected SubscriptionHighlightElementFragment onCreateFragment(SubscriptionScreenHighlightElementDTO dto) {
        // The base adapter calls this twice per DTO; each call builds a new fragment that carries
        // the DTO as its model.
        return SubscriptionHighlightElementFragment_.builder().model(dto).build();
    }
}
