/*
 * Carries the data one feedback screen is built from: a user badge, a rank progression, a list of
 * specialization progress entries, a list of achievements, a MessageDTO in funFact, a
 * patient-rating flag and a patient count. It is a plain mutable holder extending DTO. Each field
 * has a getter and setter that store and return the reference as is, so callers share the same
 * lists.
 */
package eu.tellatro.feedback.model;

import eu.tellatro.main.model.AchievementDTO;
import eu.tellatro.main.model.UserBadgeDTO;
import eu.tellatro.shared.model.DTO;
import eu.tellatro.shared.model.MessageDTO;

import java.util.List;

public class FeedbackDTO extends DTO {

    protected UserBadgeDTO userBadge;
    protected RankProgressionDTO rankProgression;
    /**
     * The default constructor initialises no field, so both lists are null rather than empty until
     * a setter runs.
     */
    protected List<SpecializationProgressDTO> specializationsProgress;
    protected List<AchievementDTO> achievements;
    /**
     * The accessors are named isGetPatientRating and setGetPatientRating, following bean naming
     * for a boolean field.
     */
    protected boolean getPatientRating;
    protected MessageDTO funFact;
    protected int numberOfPatient;

    public FeedbackDTO() {
    }

    public UserBadgeDTO getUserBadge() {
        return userBadge;
    }

    public void setUserBadge(UserBadgeDTO userBadge) {
        this.userBadge = userBadge;
    }

    public RankProgressionDTO getRankProgression() {
        return rankProgression;
    }

    public void setRankProgression(RankProgressionDTO rankProgression) {
        this.rankProgression = rankProgression;
    }

    public List<SpecializationProgressDTO> getSpecializationsProgress() {
        return specializationsProgress;
    }

    public void setSpecializationsProgress(List<SpecializationProgressDTO> specializationsProgress) {
        this.specializationsProgress = specializationsProgress;
    }

    public List<AchievementDTO> getAchievements() {
        return achievements;
    }

    public void setAchievements(List<AchievementDTO> achievements) {
        this.achievements = achievements;
    }

    public boolean isGetPatientRating() {
        return getPatientRating;
    }

    public void setGetPatientRating(boolean getPatientRating) {
        this.getPatientRating = getPatientRating;
    }

    public MessageDTO getFunFact() {
        return funFact;
    }

    public void setFunFact(MessageDTO funFact) {
        this.funFact = funFact;
    }

    public int getNumberOfPatient() {
        return numberOfPatient;
    }

    public void setNumberOfPatient(int numberOfPatient) {
        this.numberOfPatient = numberOfPatient;
    }
}
