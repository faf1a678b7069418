package eu.tellatro.examination.event;

import eu.tellatro.db.model.Examination;

import java.util.ArrayList;

/**
 * Carries the examinations selected in the basket, as the list passed in; it is not copied.
 */
public class OrderMultipleTestsEvent {

    private ArrayList<Examination> examinations;

    public OrderMultipleTestsEvent(ArrayList<Examination> examinations) {
        this.examinations = examinations;
    }

    public ArrayList<Examination> getExaminations() {
        return examinations;
    }
}
