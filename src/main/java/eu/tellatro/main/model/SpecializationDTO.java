/*
 * Describes one specialization entry: its id, name, lock state and progress, plus display data
 * such as an icon, colors, a main and a left banner, a mode and a switchPracticeScreenId. The
 * four-argument constructor fills only id, name, locked and progress, and every other field stays
 * at its Java default until its setter runs. Getters return exactly what was stored.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

public class SpecializationDTO extends DTO {

	protected String backgroundColor;
	/**
	 * banner and leftBanner are separate objects of the same type, and setting one leaves the
	 * other untouched.
	 */
	protected SpecializationBannerDTO banner;

	protected String icon;

	/**
	 * An int, unlike the String id of PracticeScreenDTO.
	 */
	protected int id;

	protected boolean highlighted;

	protected boolean locked;

	protected String lockText;

	protected SpecializationBannerDTO leftBanner;
	protected int mode;
	protected String name;

	protected String progressBarBackgroundColor;
	protected String progressBarForegroundColor;

	/**
	 * A boxed Integer, so it is null after the no-argument constructor but holds a value after the
	 * four-argument one.
	 */
	protected Integer progress;

	protected String switchPracticeScreenId;

	protected String textColor;

	/**
	 * Leaves every field at its default: null for references and for progress, 0 for id and mode,
	 * and false for the flags.
	 */
	public SpecializationDTO() {
	}

	public SpecializationDTO(int specializationId, String specializationName, boolean isSpecializationLocked,
			int specializationProgress) {
		id = specializationId;
		name = specializationName;
		locked = isSpecializationLocked;
		// The int argument is autoboxed into the Integer field, so this path never leaves progress
		// null; for example, 40 is stored as Integer 40.
		progress = specializationProgress;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLockText() {
		return lockText;
	}

	public void setLockText(String lockText) {
		this.lockText = lockText;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public SpecializationBannerDTO getBanner() {
		return banner;
	}

	public void setBanner(SpecializationBannerDTO banner) {
		this.banner = banner;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getSwitchPracticeScreenId() {
		return switchPracticeScreenId;
	}

	public void setSwitchPracticeScreenId(String switchPracticeScreenId) {
		this.switchPracticeScreenId = switchPracticeScreenId;
	}

	public String getProgressBarBackgroundColor() {
		return progressBarBackgroundColor;
	}

	public String getProgressBarForegroundColor() {
		return progressBarForegroundColor;
	}

	public void setProgressBarBackgroundColor(String progressBarBackgroundColor) {
		this.progressBarBackgroundColor = progressBarBackgroundColor;
	}

	public void setProgressBarForegroundColor(String progressBarForegroundColor) {
		this.progressBarForegroundColor = progressBarForegroundColor;
	}

	public SpecializationBannerDTO getLeftBanner() {
		return leftBanner;
	}

	public void setLeftBanner(SpecializationBannerDTO leftBanner) {
		this.leftBanner = leftBanner;
	}

}
