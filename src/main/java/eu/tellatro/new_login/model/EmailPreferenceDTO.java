/*
 * Data holder for one e-mail preference option: an id, a display name, a list of child strings and
 * whether the option starts switched on. onByDefault is false until set. getChildren returns the
 * stored list itself, so edits made through it change this object.
 */
package eu.tellatro.new_login.model;

import eu.tellatro.shared.model.DTO;

import java.util.ArrayList;

public class EmailPreferenceDTO extends DTO {
    String id;
    String name;
    ArrayList<String> children;
    boolean onByDefault;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getChildren() {
        return children;
    }

    public boolean isOnByDefault() {
        return onByDefault;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(ArrayList<String> children) {
        this.children = children;
    }

    public void setOnByDefault(boolean onByDefault) {
        this.onByDefault = onByDefault;
    }
}
