/*
 * Holds one settings menu screen: an id, a datatype string, a title and the groups of items shown
 * on it, with plain getters and setters and no validation.
 */
package eu.tellatro.settings.model;

import eu.tellatro.shared.model.DTO;

import java.util.List;

public class MenuScreenDTO extends DTO
{
  protected String id;
  protected String datatype;
  protected String title;
  protected List<MenuItemGroupDTO> menuItemGroups;

  public String getId()
  {
    return id;
  }

  public String getDatatype()
  {
    return datatype;
  }

  public String getTitle()
  {
    return title;
  }

  public List<MenuItemGroupDTO> getMenuItemGroups()
  {
    // Returns the stored list itself, which is null if never set; edits made through it change
    // this screen.
    return menuItemGroups;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setDatatype(String datatype)
  {
    this.datatype = datatype;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setMenuItemGroups(List<MenuItemGroupDTO> menuItemGroups)
  {
    this.menuItemGroups = menuItemGroups;
  }

  @Override
  public String toString()
  {
    // Prints each group through the list's own toString, so the output grows with the number of
    // groups.
    return "MenuScreenDTO{" +
        "id='" + id + '\'' +
        ", datatype='" + datatype + '\'' +
        ", title='" + title + '\'' +
        ", menuItemGroups=" + menuItemGroups +
        '}';
  }
}
