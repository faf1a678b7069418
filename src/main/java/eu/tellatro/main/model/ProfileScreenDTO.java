/*
 * Groups what one profile screen shows: a list of achievements, a ProfileSummaryDTO and a title.
 * Each is kept as the reference given to its setter and returned unchanged by its getter.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

import java.util.List;

public class ProfileScreenDTO extends DTO {

	/**
	 * Null until setAchievements is called.
	 */
	protected List<AchievementDTO> achievements;
	protected ProfileSummaryDTO profileSummary;
	protected String screenTitle;

	public ProfileSummaryDTO getProfileSummary() {
		return profileSummary;
	}

	public void setProfileSummary(ProfileSummaryDTO profileSummary) {
		this.profileSummary = profileSummary;
	}

	public List<AchievementDTO> getAchievements() {
		return achievements;
	}

	public void setAchievements(List<AchievementDTO> achievements) {
		this.achievements = achievements;
	}

	public String getScreenTitle() {
		return screenTitle;
	}

	public void setScreenTitle(String screenTitle) {
		this.screenTitle = screenTitle;
	}

}
