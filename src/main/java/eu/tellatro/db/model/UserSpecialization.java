package eu.tellatro.db.model;

import eu.tellatro.shared.DatabaseItem;

import java.io.Serializable;

/**
 * A specialization a user can pick for the profile. Ordering uses the display name only.
 */
public class UserSpecialization implements Serializable, DatabaseItem, Comparable<UserSpecialization>
{
	protected String displayName;
	protected String internalName;

	public UserSpecialization(String displayName, String internalName){
		this.displayName = displayName;
		this.internalName = internalName;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public int compareTo(UserSpecialization another) {
		return displayName.compareTo(another.getDisplayName());
	}
}
