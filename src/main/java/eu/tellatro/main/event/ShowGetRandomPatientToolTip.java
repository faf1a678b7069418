/*
 * Event carrying one TooltipsDTO for the get-random-patient tooltip; the tooltip can be replaced
 * later through its setter.
 */
package eu.tellatro.main.event;

import eu.tellatro.shared.model.TooltipsDTO;

public class ShowGetRandomPatientToolTip {

    private TooltipsDTO toolTip;

    public ShowGetRandomPatientToolTip(TooltipsDTO toolTip) {
        this.toolTip = toolTip;
    }

    public TooltipsDTO getToolTip() {
        return toolTip;
    }

    public void setToolTip(TooltipsDTO toolTip) {
        this.toolTip = toolTip;
    }
}
