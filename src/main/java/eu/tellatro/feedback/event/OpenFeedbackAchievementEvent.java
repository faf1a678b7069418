/*
 * Mutable holder for one achievement; FeedbackFragment subscribes to this event and opens a popup
 * showing the carried achievement.
 */
package eu.tellatro.feedback.event;

import eu.tellatro.main.model.AchievementDTO;

public class OpenFeedbackAchievementEvent {
    private AchievementDTO achievement;

    public OpenFeedbackAchievementEvent(AchievementDTO achievement) {
        this.achievement = achievement;
    }

    public AchievementDTO getAchievement() {
        return achievement;
    }

    public void setAchievement(AchievementDTO achievement) {
        this.achievement = achievement;
    }

}
