/*
 * Carries an examination with an optional selection state and an optional click type of BACK or
 * OPEN. Fields that are not passed to the constructor stay null, and only selectionState can be
 * set later.
 */
package eu.tellatro.examination.event;

import eu.tellatro.db.model.Examination;
import eu.tellatro.examination.view.LaboratoryItemView;

public class OpenLaboratoryEvent {
    Examination examination;
    LaboratoryItemView.SelectionState selectionState;
    ClickType clickType;

    public Examination getExamination() {
        return examination;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public LaboratoryItemView.SelectionState getSelectionState() {
        return selectionState;
    }

    public void setSelectionState(LaboratoryItemView.SelectionState selectionState) {
        this.selectionState = selectionState;
    }

    public OpenLaboratoryEvent(Examination examination) {
        this.examination = examination;
    }

    public OpenLaboratoryEvent(Examination examination, ClickType clickType) {
        this.examination = examination;
        this.clickType = clickType;
    }

    public OpenLaboratoryEvent(Examination examination, LaboratoryItemView.SelectionState selectionState, ClickType clickType) {
        this.examination = examination;
        this.selectionState = selectionState;
        this.clickType = clickType;
    }

    /**
     * The click type is null when the one-argument constructor is used, so handlers that compare
     * against these values must allow for null.
     */
    public enum ClickType {BACK, OPEN}
}
