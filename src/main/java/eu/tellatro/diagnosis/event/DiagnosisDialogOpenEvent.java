/*
 * Holds a display name and a Diagnoses record, both set at construction and replaceable later
 * through the setters. Nothing checks either value for null, so a receiver gets back exactly what
 * was last stored.
 */
package eu.tellatro.diagnosis.event;

import eu.tellatro.db.model.Diagnoses;

public class DiagnosisDialogOpenEvent
{
	protected String displayName;
	protected Diagnoses diagnoses;

	public DiagnosisDialogOpenEvent(String displayName, Diagnoses diagnoses)
	{
		this.displayName = displayName;
		this.diagnoses = diagnoses;
	}

	public Diagnoses getDiagnoses()
	{
		return diagnoses;
	}

	public void setDiagnoses(Diagnoses diagnoses)
	{
		this.diagnoses = diagnoses;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
}
