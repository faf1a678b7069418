package eu.tellatro.shared.model;

/**
 * Model for the parsing of the profile image url response
 */

public class ProfileImageUrlDTO {
    /**
     * Holds the raw response string unchanged and does no parsing or validation.
     */
    String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
