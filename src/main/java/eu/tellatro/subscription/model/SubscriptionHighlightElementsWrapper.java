package eu.tellatro.subscription.model;

import eu.tellatro.shared.model.SubscriptionScreenHighlightElementDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so it can go into a fragment argument: the highlight elements and the index of the
 * one shown first.
 */
public class SubscriptionHighlightElementsWrapper implements Serializable {

    protected List<SubscriptionScreenHighlightElementDTO> items;
    protected int currentItemIndex;

    public SubscriptionHighlightElementsWrapper(List<SubscriptionScreenHighlightElementDTO> items, int currentItemIndex) {
        this.items = items;
        this.currentItemIndex = currentItemIndex;
    }

    public List<SubscriptionScreenHighlightElementDTO> getItems() {
        return items;
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }
}
