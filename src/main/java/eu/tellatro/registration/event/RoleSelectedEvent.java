/*
 * Event wrapping the ButtonVM of a chosen role, returned unchanged by getModel.
 */
package eu.tellatro.registration.event;

import eu.tellatro.registration.model.ButtonVM;

public class RoleSelectedEvent
{
    private ButtonVM model;

    public RoleSelectedEvent(ButtonVM model)
    {
        this.model = model;
    }

    public ButtonVM getModel() {
        return model;
    }
}
