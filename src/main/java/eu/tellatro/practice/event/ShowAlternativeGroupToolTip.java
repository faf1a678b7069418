package eu.tellatro.practice.event;

import eu.tellatro.shared.model.TooltipsDTO;

/**
 * Event carrying the TooltipsDTO for the alternative-group tooltip. It is not checked for null.
 */
public class ShowAlternativeGroupToolTip {

    private TooltipsDTO toolTip;

    public ShowAlternativeGroupToolTip(TooltipsDTO toolTip) {
        this.toolTip = toolTip;
    }

    public TooltipsDTO getToolTip() {
        return toolTip;
    }
}
