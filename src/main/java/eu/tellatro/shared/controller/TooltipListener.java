/*
 * Two-method callback: one shows tooltips when needed, the other cancels them.
 */
package eu.tellatro.shared.controller;

public interface TooltipListener {
    void showTooltipsIfItNecessary();
    void cancelToolTips();
}
