/*
 * Carries either an examination or a navigation, never both. Each constructor sets one field and
 * there are no setters, so the other getter always returns null.
 */
package eu.tellatro.examination.event;

import eu.tellatro.db.model.Examination;
import eu.tellatro.examination.model.ExaminationNavigation;

public class ShowOrderSheetForExaminationEvent {

    private Examination examination;
    private ExaminationNavigation navigation;

    public ShowOrderSheetForExaminationEvent(Examination examination) {
        this.examination = examination;
    }

    public ShowOrderSheetForExaminationEvent(ExaminationNavigation navigation) {
        this.navigation =  navigation;
    }

    public ExaminationNavigation getNavigation() {
        return navigation;
    }

    public Examination getExamination() {
        return  examination;
    }
}
