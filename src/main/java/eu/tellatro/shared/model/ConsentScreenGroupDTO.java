package eu.tellatro.shared.model;

import java.util.List;

/**
 * A titled group of consent elements with optional header and footer texts.
 */
public class ConsentScreenGroupDTO extends DTO {
    protected String title;
    protected String headerText;
    protected String footerText;
    protected List<ConsentScreenElementDTO> elements;

    public String getTitle() {
        return title;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getFooterText() {
        return footerText;
    }

    public List<ConsentScreenElementDTO> getElements() {
        return elements;
    }
}
