package eu.tellatro.shared.model;

/**
 * The explanatory text shown with the detailed profile info.
 */
public class DetailedInfoTextDTO extends DTO {
    protected String response;

    public String getResponse() {
        return response;
    }
}
