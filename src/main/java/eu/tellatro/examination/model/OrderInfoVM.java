/*
 * Pairs an examination with a flag telling the view whether to hide its order button. Both values
 * are set only by the constructor and have getters only.
 */
package eu.tellatro.examination.model;

import eu.tellatro.db.model.Examination;
import eu.tellatro.shared.model.DTO;

public class OrderInfoVM extends DTO {
    protected Examination examination;
    protected boolean orderButtonShouldHide;

    public OrderInfoVM(Examination examination, boolean orderButtonShouldHide) {
        this.examination = examination;
        this.orderButtonShouldHide = orderButtonShouldHide;
    }

    public Examination getExamination() {
        return examination;
    }

    public boolean isOrderButtonShouldHide() {
        return orderButtonShouldHide;
    }
}
