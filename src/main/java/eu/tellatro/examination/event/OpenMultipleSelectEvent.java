/*
 * Announces a change of selection mode; MultipleSelectManager clears its basket when the state it
 * receives is SINGLE.
 */
package eu.tellatro.examination.event;

import eu.tellatro.examination.view.LaboratoryItemView;

public class OpenMultipleSelectEvent {

    LaboratoryItemView.SelectionState selectionState;

    public OpenMultipleSelectEvent (LaboratoryItemView.SelectionState selectionState) {
        this.selectionState = selectionState;
    }

    public LaboratoryItemView.SelectionState getSelectionState() {
        return selectionState;
    }
}
