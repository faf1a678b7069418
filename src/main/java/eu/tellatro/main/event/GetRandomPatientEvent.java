/*
 * Event object carrying the specialisation for a random patient request; the no-argument
 * constructor leaves that specialisation null.
 */
package eu.tellatro.main.event;

import eu.tellatro.main.model.SpecializationDTO;

public class GetRandomPatientEvent {

    protected SpecializationDTO specialization;

    public GetRandomPatientEvent() {}

    public GetRandomPatientEvent(SpecializationDTO specialization) {
        this.specialization = specialization;
    }

    public SpecializationDTO getSpecialization() {
        return specialization;
    }

    public void setSpecialization(SpecializationDTO specialization) {
        this.specialization = specialization;
    }
}
