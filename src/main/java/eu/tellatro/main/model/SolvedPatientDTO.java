package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

/**
 * A patient the user has already solved, as listed on the profile. isLocked may be null, which
 * counts as unlocked; isHighlighted is set on the client.
 */
public class SolvedPatientDTO extends DTO {

	protected String patientSessionId;
	protected Boolean isLocked;
	protected String name;
	protected String description;
	protected String correctness;
	protected int xp;
	protected String backgroundColor;
	protected boolean isHighlighted;

	public String getPatientSessionId() {
		return patientSessionId;
	}

	public Boolean isLocked() {
		return isLocked;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCorrectness() {
		return correctness;
	}

	public int getXp() {
		return xp;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public void setHighlighted(boolean highlighted) {
		isHighlighted = highlighted;
	}
}
