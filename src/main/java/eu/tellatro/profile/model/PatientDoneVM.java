/*
 * Holds one finished patient for display: name, diagnosis, XP earned and whether the answer was
 * correct, all fixed at construction.
 */
package eu.tellatro.profile.model;

public class PatientDoneVM {
    /**
     * There are only two outcomes, with no value for an unanswered case.
     */
    public enum Correctness {
        CORRECT,
        INCORRECT
    }

    protected String patientName;
    protected String diagnosis;
    protected int xp;
    protected Correctness correctness;

    public PatientDoneVM(String patientName, String diagnosis, int xp, Correctness correctness) {
        this.patientName = patientName;
        this.diagnosis = diagnosis;
        this.xp = xp;
        this.correctness = correctness;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public int getXp() {
        return xp;
    }

    public Correctness getCorrectness() {
        return correctness;
    }
}
