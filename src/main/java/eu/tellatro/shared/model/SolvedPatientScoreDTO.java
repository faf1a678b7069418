/*
 * Pairs one patient with its score in a single object, and both package-private fields stay null
 * until set.
 */
package eu.tellatro.shared.model;

public class SolvedPatientScoreDTO extends DTO {

  PatientDTO patient;
  ScoreDTO score;

  public PatientDTO getPatient() {
    return patient;
  }

  public void setPatient(PatientDTO patient) {
    this.patient = patient;
  }

  public ScoreDTO getScore() {
    return score;
  }

  public void setScore(ScoreDTO score) {
    this.score = score;
  }
}
