/*
 * Pairs a chosen Diagnoses record with the id of its list; both are set in the constructor and
 * read through getters, with no setters.
 */
package eu.tellatro.diagnosis.event;

import eu.tellatro.db.model.Diagnoses;

public class DiagnosisChosenEvent
{

	Diagnoses diagnosis;
	String diagnosisListId;

	public DiagnosisChosenEvent(Diagnoses diagnosis, String diagnosisListId)
	{
		this.diagnosis = diagnosis;
		this.diagnosisListId = diagnosisListId;
	}

	public Diagnoses getDiagnosis()
	{
		return diagnosis;
	}
	public String getDiagnosisListId()
	{
		return diagnosisListId;
	}
}
