package eu.tellatro.practice.event;

import eu.tellatro.shared.model.PatientDTO;

/**
 * Carries the patient of the feed once it has loaded.
 */
public class PatientLoadedEvent {

    private PatientDTO patient;

    public PatientLoadedEvent(PatientDTO patient) {
        this.patient = patient;
    }

    public PatientDTO getPatient() {
        return patient;
    }
}
