package eu.tellatro.feedback.model;

import eu.tellatro.shared.model.DTO;

/**
 * Xp of one specialization before and after the patient, with its name and icon asset name.
 */
public class SpecializationProgressDTO extends DTO {

    protected String icon;
    protected String name;
    protected int xpBefore;
    protected int xpAfter;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getXpBefore() {
        return xpBefore;
    }

    public int getXpAfter() {
        return xpAfter;
    }
}
