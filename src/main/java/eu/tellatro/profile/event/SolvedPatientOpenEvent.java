/*
 * An event that carries the solved patient to open, handing it to whoever receives the event.
 */
package eu.tellatro.profile.event;

import eu.tellatro.main.model.SolvedPatientDTO;

public class SolvedPatientOpenEvent {

    protected SolvedPatientDTO solvedPatient;

    public SolvedPatientOpenEvent(SolvedPatientDTO solvedPatient) {
        this.solvedPatient = solvedPatient;
    }

    public SolvedPatientDTO getSolvedPatient() {
        return solvedPatient;
    }

}
