/*
 * Adds a search term to a navigation state. Only the public two-argument constructor sets the
 * term; the protected ones leave it at its initial value.
 */
package eu.tellatro.diagnosis.model;

import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.shared.model.PatientDTO;

import java.util.ArrayList;

public class DiagnosisSearch extends DiagnosisNavigation {
    protected String searchTerm = "";

    protected DiagnosisSearch(DiagnosisNavigation diagnosisNavigation) {
        super(diagnosisNavigation);
    }

    protected DiagnosisSearch(PatientDTO patient) {
        super(patient);
    }

    protected DiagnosisSearch(PatientDTO patient, ArrayList<Diagnoses> diagnosesList) {
        super(patient, diagnosesList);
    }

    /**
     * Takes the same patient, list and stack objects as the given navigation, through the copy
     * constructor.
     */
    public DiagnosisSearch(DiagnosisNavigation diagnosisNavigation, String searchTerm) {
        super(diagnosisNavigation);
        this.searchTerm = searchTerm;
    }

    public String getSearchTerm() {
        return this.searchTerm;
    }
}
