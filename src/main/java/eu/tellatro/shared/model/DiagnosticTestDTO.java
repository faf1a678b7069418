package eu.tellatro.shared.model;

/**
 * The test a result belongs to: icon name, display name, category and the internal name it is
 * ordered by.
 */
public class DiagnosticTestDTO extends DTO {
    protected String icon;
    protected String displayName;
    protected String category;
    protected String internalName;

    public DiagnosticTestDTO() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getInternalName() {
        return internalName;
    }
}
