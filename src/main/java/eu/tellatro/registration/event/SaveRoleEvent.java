/*
 * Event carrying the ButtonVM whose role is to be saved.
 */
package eu.tellatro.registration.event;

import eu.tellatro.registration.model.ButtonVM;

public class SaveRoleEvent
{
    private ButtonVM model;

    public SaveRoleEvent(ButtonVM model)
    {
        this.model = model;
    }

    public ButtonVM getModel() {
        return model;
    }
}
