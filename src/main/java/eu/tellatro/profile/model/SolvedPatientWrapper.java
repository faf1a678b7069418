/*
 * Wraps a list of SolvedPatientDTO in a Serializable holder. PatientsFragment_ passes it as the
 * solvedPatients argument through putSerializable.
 */
package eu.tellatro.profile.model;

import eu.tellatro.main.model.SolvedPatientDTO;

import java.io.Serializable;
import java.util.List;

public class SolvedPatientWrapper implements Serializable {

    /**
     * The field is public, so it can be read or replaced without the accessors.
     */
    public List<SolvedPatientDTO> patients;

    public SolvedPatientWrapper(List<SolvedPatientDTO> patients) {
        this.patients = patients;
    }

    public List<SolvedPatientDTO> getPatients() {
        return patients;
    }

    public void setPatients(List<SolvedPatientDTO> patients) {
        this.patients = patients;
    }
}
