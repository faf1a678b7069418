/*
 * Pairs a rank name with the xp count it requires, stored and returned through plain accessors
 * without checks.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

public class RankDTO extends DTO {

	protected String name;
	protected int requiredXp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRequiredXp() {
		return requiredXp;
	}

	public void setRequiredXp(int requiredXp) {
		this.requiredXp = requiredXp;
	}

}
