package eu.tellatro.popup.event;

import eu.tellatro.main.model.AchievementDTO;

/**
 * Carries the achievement whose share image is to be shared.
 */
public class ShareEvent {

    private AchievementDTO achievement;

    public ShareEvent(AchievementDTO achievement) {
        this.achievement = achievement;
    }

    public AchievementDTO getAchievement() {
        return achievement;
    }
}
