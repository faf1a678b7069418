/*
 * Wraps one examination for the event bus; it is fixed at construction and read through the
 * getter.
 */
package eu.tellatro.examination.event;

import eu.tellatro.db.model.Examination;

public class OrderClickEvent {
    Examination examination;

    public OrderClickEvent (Examination examination) {
        this.examination = examination;
    }

    public Examination getExamination() {
        return examination;
    }
}
