/*
 * Event carrying one TooltipsDTO for the specialisation tooltip, which can be read and replaced
 * through its getter and setter.
 */
package eu.tellatro.main.event;

import eu.tellatro.shared.model.TooltipsDTO;

public class ShowSpecializationTooltip {

    private TooltipsDTO toolTip;

    public ShowSpecializationTooltip(TooltipsDTO toolTip) {
        this.toolTip = toolTip;
    }

    public TooltipsDTO getToolTip() {
        return toolTip;
    }

    public void setToolTip(TooltipsDTO toolTip) {
        this.toolTip = toolTip;
    }
}
