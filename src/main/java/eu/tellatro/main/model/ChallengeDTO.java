/*
 * Holds one challenge: its id, title, description, XP value, icon, lock state and lock text,
 * highlight flag, alert message, specialization and optional confirmation. The constructor fills
 * the first six fields. specialization, alertMessage, lockText, isHighlighted and confirmation
 * keep their Java defaults (null or false) until a setter is called. The accessors add no checks
 * or rules.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

public class ChallengeDTO extends DTO {
    protected String challangeId;
    protected String title;
    protected String description;
    /**
     * Plain int with no range check; a negative value is stored as given.
     */
    protected int xp;
    protected String icon;
    protected boolean isLocked;
    protected SpecializationDTO specialization;
    protected String alertMessage;
    protected String lockText;
    protected boolean isHighlighted;
    /**
     * Null unless set through setConfirmation.
     */
    protected ConfirmationDTO confirmation;

    /**
     * The only constructor, and it has parameters, so every caller must supply these six values;
     * the remaining fields start as null or false.
     */
    public ChallengeDTO(String challangeId, String title, String description, int xp, String icon, boolean isLocked) {
        this.challangeId = challangeId;
        this.title = title;
        this.description = description;
        this.xp = xp;
        this.icon = icon;
        this.isLocked = isLocked;
    }

    public String getChallangeId() {
        return challangeId;
    }

    public void setChallangeId(String challangeId) {
        this.challangeId = challangeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        // The field named isLocked is written by setLocked and read by isLocked, so the bean
        // property name is "locked".
        isLocked = locked;
    }

    public SpecializationDTO getSpecialization() {
        return specialization;
    }

    public void setSpecialization(SpecializationDTO specialization) {
        this.specialization = specialization;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public String getLockText() {
        return lockText;
    }

    public void setLockText(String lockText) {
        this.lockText = lockText;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    public ConfirmationDTO getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(ConfirmationDTO confirmation) {
        this.confirmation = confirmation;
    }
}
