package eu.tellatro.settings.model;

import eu.tellatro.shared.model.DTO;

import java.util.List;

/**
 * A titled section of menu items. Sections are shown in ascending order.
 */
public class MenuItemGroupDTO extends DTO {

    protected String title;
    protected List<MenuItemDTO> menuItems;
    protected int order;

    public String getTitle() {
        return title;
    }

    public List<MenuItemDTO> getMenuItems() {
        return menuItems;
    }

    public int getOrder() {
        return order;
    }
}
