/*
 * Holds the display data for one achievement: title, description, optional icon and points, fixed
 * at construction and read through getters.
 */
package eu.tellatro.profile.model;

import android.graphics.drawable.Drawable;

public class AchievementVM {

    /**
     * Leaves icon null and scoredPoints at 0.
     */
    public AchievementVM(String achievementTitle, String achievementDescription) {
        this.achievementTitle = achievementTitle;
        this.achievementDescription = achievementDescription;
    }

    public AchievementVM(String achievementTitle, String achievementDescription, Drawable icon, int scoredPoints) {
        this.achievementTitle = achievementTitle;
        this.achievementDescription = achievementDescription;
        this.icon = icon;
        this.scoredPoints = scoredPoints;
    }

    /**
     * The fields are protected and have no setters, so only subclasses can change them after
     * construction.
     */
    protected String achievementTitle;
    protected String achievementDescription;
    protected Drawable icon;
    protected int scoredPoints;

    public String getAchievementTitle() {
        return achievementTitle;
    }

    public String getAchievementDescription() {
        return achievementDescription;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getScoredPoints() {
        return scoredPoints;
    }
}
