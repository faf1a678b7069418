/*
 * Wraps an examination for the event bus; unlike most events here, setExamination can replace it
 * after construction.
 */
package eu.tellatro.examination.event;

import eu.tellatro.db.model.Examination;

public class OrderSheetToggleClickedEvent {
    Examination examination;

    public OrderSheetToggleClickedEvent(Examination examination)
    {
        this.examination = examination;
    }

    public void setExamination(Examination examination)
    {
        this.examination = examination;
    }

    public Examination getExamination()
    {
        return examination;
    }
}
