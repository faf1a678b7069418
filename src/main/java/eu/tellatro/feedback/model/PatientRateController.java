/*
 * Callback that receives a star rating for the patient given by patientToRate.
 */
package eu.tellatro.feedback.model;

public interface PatientRateController {

    void starClicked(int patientToRate, int rating);
}
