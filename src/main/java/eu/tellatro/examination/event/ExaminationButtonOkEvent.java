/*
 * Carries no data; only its arrival on the event bus matters.
 */
package eu.tellatro.examination.event;

public class ExaminationButtonOkEvent {

    public ExaminationButtonOkEvent(){}
}
