package eu.tellatro.practice.event;

import eu.tellatro.shared.model.TooltipsDTO;

/**
 * Event carrying the TooltipsDTO for the first-missed-test tooltip. It is not checked for null.
 */
public class ShowFirstMissedTestToolTip {

    private TooltipsDTO toolTip;

    public ShowFirstMissedTestToolTip(TooltipsDTO toolTip) {
        this.toolTip = toolTip;
    }

    public TooltipsDTO getToolTip() {
        return toolTip;
    }
}
