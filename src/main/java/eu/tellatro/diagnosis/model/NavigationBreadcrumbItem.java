/*
 * Wraps one Diagnoses object as a breadcrumb entry and returns it unchanged.
 */
package eu.tellatro.diagnosis.model;

import eu.tellatro.db.model.Diagnoses;

public class NavigationBreadcrumbItem {
    Diagnoses diagnoses;

    public NavigationBreadcrumbItem(Diagnoses diagnoses) {
        this.diagnoses = diagnoses;
    }

    public Diagnoses getDiagnoses() {
        return this.diagnoses;
    }
}
