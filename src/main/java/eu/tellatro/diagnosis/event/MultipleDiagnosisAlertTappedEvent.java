/*
 * Records an alert answer as a boolean, together with the Diagnoses record and the list id it
 * concerns. Every field has a getter and a setter, so any receiver can read or rewrite any part
 * after construction.
 */
package eu.tellatro.diagnosis.event;

import eu.tellatro.db.model.Diagnoses;

public class MultipleDiagnosisAlertTappedEvent
{
	/**
	 * Holds whatever the constructor or setter was given; isYesTapped returns it unchanged.
	 */
	protected boolean yesTapped;
	protected Diagnoses diagnosis;
	protected String diagnosisListId;

	public MultipleDiagnosisAlertTappedEvent(boolean yesTapped, Diagnoses diagnosis, String diagnosisListId)
	{
		this.yesTapped = yesTapped;
		this.diagnosis = diagnosis;
		this.diagnosisListId = diagnosisListId;
	}

	public boolean isYesTapped()
	{
		return yesTapped;
	}

	public Diagnoses getDiagnosis()
	{
		return diagnosis;
	}

	public String getDiagnosisListId()
	{
		return diagnosisListId;
	}

	public void setYesTapped(boolean yesTapped)
	{
		this.yesTapped = yesTapped;
	}

	public void setDiagnosis(Diagnoses diagnosis)
	{
		this.diagnosis = diagnosis;
	}

	public void setDiagnosisListId(String diagnosisListId)
	{
		this.diagnosisListId = diagnosisListId;
	}
}
