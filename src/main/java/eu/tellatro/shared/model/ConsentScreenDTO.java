package eu.tellatro.shared.model;

import java.util.List;

/**
 * A consent screen: texts, background image, element groups and which buttons to show. The same
 * object, with the user's choices filled in, is sent back when saved.
 */
public class ConsentScreenDTO extends DTO {
    protected String title;
    protected String headerText;
    protected String footerText;
    protected String backgroundImageUrl;
    protected List<ConsentScreenGroupDTO> elementGroups;
    protected boolean showOkButton;
    protected boolean showAcceptAllButton;
    protected boolean showSaveButton;

    public String getTitle() {
        return title;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public List<ConsentScreenGroupDTO> getElementGroups() {
        return elementGroups;
    }

    public boolean getShowOkButton() {
        return showOkButton;
    }

    public boolean getShowAcceptAllButton() {
        return showAcceptAllButton;
    }

    public boolean getShowSaveButton() {
        return showSaveButton;
    }
}
