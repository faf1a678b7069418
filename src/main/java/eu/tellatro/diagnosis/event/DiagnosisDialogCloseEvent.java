/*
 * Marker type with no state, so only its class carries meaning.
 */
package eu.tellatro.diagnosis.event;

public class DiagnosisDialogCloseEvent
{

	public DiagnosisDialogCloseEvent()
	{
	}

}
