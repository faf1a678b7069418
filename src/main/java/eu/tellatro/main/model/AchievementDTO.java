package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

/**
 * An achievement with its icon asset name, texts, share image URL and unlocked state.
 */
public class AchievementDTO extends DTO {

	protected String icon;
	protected String displayName;
	protected String description;
	protected String shareImageUrl;
	protected boolean isUnlocked;

	public String getIcon() {
		return icon;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public boolean isUnlocked() {
		return isUnlocked;
	}
}
