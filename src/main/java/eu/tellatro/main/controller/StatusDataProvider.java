/*
 * Lets callers register listeners for main screen status data and for tooltips.
 */
package eu.tellatro.main.controller;

import eu.tellatro.shared.controller.TooltipListener;

public interface StatusDataProvider {

    /**
     * Adds a StatusDataListener.
     */
    void addStatusDataListener(StatusDataListener listener);

    void addTooltipListener(TooltipListener listener);
}
