/*
 * Holds a chosen UserSpecialization. Unlike the other event classes here, it has a setter, so the
 * carried value can be replaced after construction.
 */
package eu.tellatro.registration.event;

import eu.tellatro.db.model.UserSpecialization;

public class SelectSpecializationEvent
{
    private UserSpecialization specialization;

    public SelectSpecializationEvent(UserSpecialization specialization)
    {
        this.specialization = specialization;
    }

    public UserSpecialization getSpecialization() {
        return specialization;
    }

    public void setSpecialization(UserSpecialization specialization) {
        this.specialization = specialization;
    }
}
