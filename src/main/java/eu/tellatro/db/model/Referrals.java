package eu.tellatro.db.model;

import eu.tellatro.shared.DatabaseItem;

import java.io.Serializable;

/**
 * A referral row. parent holds the display name of the parent row; an empty internalName marks a
 * group. Ordering uses the display name only.
 */
public class Referrals implements Serializable, DatabaseItem, Comparable<Referrals>
{
	protected String parent;
	protected String displayName;
	protected String internalName;

	public Referrals(String parent, String displayName, String internalName){
		this.parent = parent;
		this.displayName = displayName;
		this.internalName = internalName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getInternalName() {
		return internalName;
	}

	@Override
	public int compareTo(Referrals another) {
		return displayName.compareTo(another.getDisplayName());
	}
}
