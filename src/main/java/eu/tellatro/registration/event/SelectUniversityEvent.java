package eu.tellatro.registration.event;

import eu.tellatro.db.model.Institution;

/**
 * Carries the institution picked from a university list.
 */
public class SelectUniversityEvent {

    private Institution institution;

    public SelectUniversityEvent(Institution institution) {
        this.institution = institution;
    }

    public Institution getInstitution() {
        return institution;
    }
}
