/*
 * Lets a component register a TooltipListener to receive tooltip show and cancel calls.
 */
package eu.tellatro.shared.controller;

public interface TooltipProvider {
    void addToolTipListener(TooltipListener listener);
}
