/*
 * Navigation state that also carries search terms. Only the three-argument constructor sets them;
 * the other two leave getSearchTerms returning null.
 */
package eu.tellatro.examination.model;

import eu.tellatro.shared.model.PatientDTO;

import java.util.ArrayList;

public class ExaminationSearch extends ExaminationNavigation {
    protected String searchTerms;

    public ExaminationSearch(PatientDTO patient) {
        super(patient);
    }

    public ExaminationSearch(PatientDTO patient, ArrayList<String> orderedExaminations) {
        super(patient, orderedExaminations);
    }

    public ExaminationSearch(PatientDTO patient, ArrayList<String> orderedExaminations, String searchTerms) {
        super(patient, orderedExaminations);
        this.searchTerms = searchTerms;
    }

    public String getSearchTerms() {
        return searchTerms;
    }

}
