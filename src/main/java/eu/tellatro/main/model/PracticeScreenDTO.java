/*
 * Carries the data for one practice screen as plain fields with getter and setter pairs, extending
 * DTO. It nests a ProfileSummaryDTO, a list of SpecializationDTO entries and a list of further
 * PracticeScreenDTO objects, so one instance can hold a tree of screens. No method validates or
 * copies anything: each setter stores the reference it is given, and each getter hands that
 * reference back.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

import java.util.List;

public class PracticeScreenDTO extends DTO {

	/**
	 * Initial value of id, so every instance reads "main" until setId is called.
	 */
	public static final String DEFAULT_ID = "main";

	/**
	 * Defaults to 0.0 when never set, and nothing here checks its range.
	 */
	protected double announcementViewAspectRatio;

	protected String announcementViewUrl;

	protected String datatype;

	/**
	 * Same type as this class, so nesting can go to any depth; it is null until set, because no
	 * empty list is created.
	 */
	protected List<PracticeScreenDTO> extraPracticeScreens;

	protected boolean hideRandomButton;

	/**
	 * The accessors are isAnnouncementViewClickable and setAnnouncementViewClickable, so a
	 * getter-based mapping names the property announcementViewClickable while a field-based one
	 * uses isAnnouncementViewClickable.
	 */
	protected boolean isAnnouncementViewClickable = false;
	protected String practiceText;

	protected ProfileSummaryDTO profileSummary;
	protected String randomButtonText;
	protected String screenTitle;

	protected List<SpecializationDTO> specializations;

	/**
	 * The three userInfoText fields and the three userInfoSubText fields are independent; none is
	 * required and any of them may stay null.
	 */
	protected String userInfoText1;

	protected String userInfoText2;

	protected String userInfoText3;

	protected String userInfoSubText1;

	protected String userInfoSubText2;

	protected String userInfoSubText3;

	/**
	 * Starts at 0, and its accessors getGetRandomMode and setGetRandomMode repeat the get from the
	 * field name.
	 */
	protected int getRandomMode = 0;

	/**
	 * Starts as DEFAULT_ID; setId may replace it with any string, including null.
	 */
	protected String id = DEFAULT_ID;

	public ProfileSummaryDTO getProfileSummary() {
		return profileSummary;
	}

	public void setProfileSummary(ProfileSummaryDTO profileSummary) {
		this.profileSummary = profileSummary;
	}

	public List<SpecializationDTO> getSpecializations() {
		return specializations;
	}

	public void setSpecializations(List<SpecializationDTO> specializations) {
		this.specializations = specializations;
	}

	public String getAnnouncementViewUrl() {
		return announcementViewUrl;
	}

	public double getAnnouncementViewAspectRatio() {
		return announcementViewAspectRatio;
	}

	public void setAnnouncementViewUrl(String announcementViewUrl) {
		this.announcementViewUrl = announcementViewUrl;
	}

	public void setAnnouncementViewAspectRatio(double announcementViewAspectRatio) {
		this.announcementViewAspectRatio = announcementViewAspectRatio;
	}

	public boolean isAnnouncementViewClickable() {
		return isAnnouncementViewClickable;
	}

	public void setAnnouncementViewClickable(boolean isAnnouncementViewClickable) {
		this.isAnnouncementViewClickable = isAnnouncementViewClickable;
	}

	public String getRandomButtonText() {
		return randomButtonText;
	}

	public void setRandomButtonText(String randomButtonText) {
		this.randomButtonText = randomButtonText;
	}

	public String getScreenTitle() {
		return screenTitle;
	}

	public void setScreenTitle(String screenTitle) {
		this.screenTitle = screenTitle;
	}

	public boolean isHideRandomButton() {
		return hideRandomButton;
	}

	public void setHideRandomButton(boolean hideRandomButton) {
		this.hideRandomButton = hideRandomButton;
	}

	public String getPracticeText() {
		return practiceText;
	}

	public void setPracticeText(String practiceText) {
		this.practiceText = practiceText;
	}

	public int getGetRandomMode() {
		return getRandomMode;
	}

	public void setGetRandomMode(int getRandomMode) {
		this.getRandomMode = getRandomMode;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this DTO.
	 */
	public List<PracticeScreenDTO> getExtraPracticeScreens() {
		return extraPracticeScreens;
	}

	public void setExtraPracticeScreens(List<PracticeScreenDTO> extraPracticeScreens) {
		this.extraPracticeScreens = extraPracticeScreens;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserInfoText1() {
		return userInfoText1;
	}

	public void setUserInfoText1(String userInfoText1) {
		this.userInfoText1 = userInfoText1;
	}

	public String getUserInfoText2() {
		return userInfoText2;
	}

	public void setUserInfoText2(String userInfoText2) {
		this.userInfoText2 = userInfoText2;
	}

	public String getUserInfoText3() {
		return userInfoText3;
	}

	public void setUserInfoText3(String userInfoText3) {
		this.userInfoText3 = userInfoText3;
	}

	public String getUserInfoSubText1() {
		return userInfoSubText1;
	}

	public void setUserInfoSubText1(String userInfoSubText1) {
		this.userInfoSubText1 = userInfoSubText1;
	}

	public String getUserInfoSubText2() {
		return userInfoSubText2;
	}

	public void setUserInfoSubText2(String userInfoSubText2) {
		this.userInfoSubText2 = userInfoSubText2;
	}

	public String getUserInfoSubText3() {
		return userInfoSubText3;
	}

	public void setUserInfoSubText3(String userInfoSubText3) {
		this.userInfoSubText3 = userInfoSubText3;
	}
}
