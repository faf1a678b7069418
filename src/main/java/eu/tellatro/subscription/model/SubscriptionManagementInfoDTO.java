/*
 * Pairs a menu item's text with an integer function code. The constructor sets both, and the
 * setters replace them without checks.
 */
package eu.tellatro.subscription.model;

import eu.tellatro.shared.model.DTO;

public class SubscriptionManagementInfoDTO extends DTO {

    protected String menuItemText;
    /**
     * Any int is stored; its range and meaning are not checked here.
     */
    protected int function;

    public String getMenuItemText() {
        return menuItemText;
    }

    public void setMenuItemText(String menuItemText) {
        this.menuItemText = menuItemText;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public SubscriptionManagementInfoDTO(String menuItemText, int function) {
        this.menuItemText = menuItemText;
        this.function = function;
    }
}
