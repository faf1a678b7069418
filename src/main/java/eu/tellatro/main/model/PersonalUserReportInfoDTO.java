package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

/**
 * One report entry: a bundled drawable name as icon, texts, the URL opened in the web view, and
 * whether the entry is disabled.
 */
public class PersonalUserReportInfoDTO extends DTO {
    protected String icon;
    protected String title;
    protected String description;
    protected String url;
    protected boolean isDisabled;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisabled() {
        return isDisabled;
    }
}
