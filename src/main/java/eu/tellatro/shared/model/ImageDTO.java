package eu.tellatro.shared.model;

/**
 * One image of a series: its URI with an optional title and description.
 */
public class ImageDTO extends DTO {
    protected String uri;
    protected String title;
    protected String description;

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
