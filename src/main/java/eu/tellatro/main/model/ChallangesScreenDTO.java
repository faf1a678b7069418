/*
 * Holds the data for the challenges screen: the list of challenges, the screen title, and the URL,
 * aspect ratio and clickable flag of a friends view. Getters and setters pass values through
 * unchanged. The aspect ratio and the clickable flag have defaults that stay in place unless they
 * are set.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

import java.util.List;

public class ChallangesScreenDTO extends DTO {
    /**
     * Null until set; no empty-list default is provided.
     */
    protected List<ChallengeDTO> challanges;
    protected String challengeFriendsViewUrl;
    /**
     * Defaults to 1 when never set, rather than the double default of 0.
     */
    protected double challengeFriendsViewAspectRatio = 1;
    /**
     * Off unless set explicitly.
     */
    protected boolean isChallengeFriendsViewClickable = false;
    protected String screenTitle;

    public List<ChallengeDTO> getChallanges() {
        return challanges;
    }

    public void setChallanges(List<ChallengeDTO> challanges) {
        this.challanges = challanges;
    }

    public String getChallengeFriendsViewUrl() {
        return challengeFriendsViewUrl;
    }

    public double getChallengeFriendsViewAspectRatio() {
        return challengeFriendsViewAspectRatio;
    }

    public void setChallengeFriendsViewUrl(String challengeFriendsViewUrl) {
        this.challengeFriendsViewUrl = challengeFriendsViewUrl;
    }

    public void setChallengeFriendsViewAspectRatio(double challengeFriendsViewAspectRatio) {
        this.challengeFriendsViewAspectRatio = challengeFriendsViewAspectRatio;
    }

    public boolean isChallengeFriendsViewClickable() {
        return isChallengeFriendsViewClickable;
    }

    public void setChallengeFriendsViewClickable(boolean isChallengeFriendsViewClickable) {
        this.isChallengeFriendsViewClickable = isChallengeFriendsViewClickable;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }
}
