/*
 * Carries the selected examinations after each basket change; the list is the manager's own list,
 * not a copy.
 */
package eu.tellatro.examination.event;

import eu.tellatro.db.model.Examination;

import java.util.ArrayList;

public class BasketStateChangedEvent {

    private ArrayList<Examination> selectedItems;

    public BasketStateChangedEvent (ArrayList<Examination> selectedItems) {this.selectedItems = selectedItems;}

    public ArrayList<Examination> getSelectedItems()  {
        return selectedItems;
    }
}
