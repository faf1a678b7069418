/*
 * Wraps one Referrals record, set at construction and replaceable through the setter; the getter
 * returns whatever was last stored.
 */
package eu.tellatro.diagnosis.event;

import eu.tellatro.db.model.Referrals;

public class ReferralChosenEvent
{

	private Referrals referral;

	public ReferralChosenEvent(Referrals referral)
	{
		this.referral = referral;
	}

	public Referrals getReferral()
	{
		return this.referral;
	}

	public void setReferral(Referrals referral)
	{
		this.referral = referral;
	}
}
