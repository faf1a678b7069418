/*
 * Event carrying the cards to display. The single-card constructor wraps the card in a new list,
 * while the list constructor keeps the caller's list itself, so later changes to that list show
 * through getCardItems.
 */
package eu.tellatro.card.event;

import eu.tellatro.shared.model.CardDTO;

import java.util.ArrayList;

public class ShowCardsEvent {
    protected ArrayList<CardDTO> cardItems;

    public ShowCardsEvent(CardDTO card) {
        cardItems = new ArrayList<>();
        cardItems.add(card);
    }

    public ShowCardsEvent(ArrayList<CardDTO> cardItems) {
        this.cardItems = cardItems;
    }

    public ArrayList<CardDTO> getCardItems() {
        return cardItems;
    }
}
