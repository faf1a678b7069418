/*
 * Records an alert answer as a boolean, together with a Referrals record and a diagnosis list id,
 * all three set in the constructor. The boolean and the referrals can also be read and replaced
 * through accessors.
 */
package eu.tellatro.diagnosis.event;

import eu.tellatro.db.model.Referrals;

public class MultipleDiagnosisReferralAlertTappedEvent
{
	protected boolean yesTapped;
	protected Referrals referrals;
	protected String diagnosisListId;

	public MultipleDiagnosisReferralAlertTappedEvent(boolean yesTapped, Referrals referrals, String diagnosisListId)
	{
		this.yesTapped = yesTapped;
		this.referrals = referrals;
		this.diagnosisListId = diagnosisListId;
	}

	public boolean isYesTapped()
	{
		return yesTapped;
	}

	public Referrals getReferrals()
	{
		return referrals;
	}

	public void setYesTapped(boolean yesTapped)
	{
		this.yesTapped = yesTapped;
	}

	public void setReferrals(Referrals referrals)
	{
		this.referrals = referrals;
	}
}
