/*
 * Wraps a single examination for the event bus; the field is set only at construction.
 */
package eu.tellatro.examination.event;

import eu.tellatro.db.model.Examination;

public class OpenLaboratoryInfoEvent {

    Examination examination;

    public OpenLaboratoryInfoEvent (Examination examination) {
        this.examination = examination;
    }

    public Examination getExamination() {
        return examination;
    }
}
