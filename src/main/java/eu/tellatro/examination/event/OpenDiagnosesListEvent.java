/*
 * Carries a diagnoses entry to open, and may also carry a navigation type and a
 * DiagnosisNavigation. Each constructor fills only the fields it takes, so the getters return null
 * for anything that was not passed. Only diagnoses can be changed after creation.
 */
package eu.tellatro.examination.event;

import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.diagnosis.view.DiagnosisItemView;

public class OpenDiagnosesListEvent {

    private Diagnoses diagnoses;
    /**
     * Only the three-argument constructor sets this field.
     */
    DiagnosisNavigation navigation;
    DiagnosisItemView.DiagnosisNavigationType diagnosisNavigationType;

    public OpenDiagnosesListEvent(Diagnoses diagnoses, DiagnosisItemView.DiagnosisNavigationType diagnosisNavigationType) {
        this.diagnoses = diagnoses;
        this.diagnosisNavigationType = diagnosisNavigationType;
    }

    public OpenDiagnosesListEvent (Diagnoses diagnoses) {
        this.diagnoses = diagnoses;
    }

    /**
     * Leaves all fields null; setDiagnoses can fill diagnoses afterwards.
     */
    public OpenDiagnosesListEvent() {
        diagnoses = diagnoses;
    }

    public OpenDiagnosesListEvent(Diagnoses diagnoses, DiagnosisItemView.DiagnosisNavigationType diagnosisNavigationType, DiagnosisNavigation navigation) {
        this.diagnoses = diagnoses;
        this.diagnosisNavigationType = diagnosisNavigationType;
        this.navigation = navigation;
    }

    public Diagnoses getDiagnoses() {
        return diagnoses;
    }

    public DiagnosisItemView.DiagnosisNavigationType getDiagnosisNavigationType() {
        return diagnosisNavigationType;
    }

    public void setDiagnoses(Diagnoses diagnoses) {
        this.diagnoses = diagnoses;
    }

    public DiagnosisNavigation getNavigation() {
        return navigation;
    }
}
