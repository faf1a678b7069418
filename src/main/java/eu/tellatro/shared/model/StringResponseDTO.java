package eu.tellatro.shared.model;

/**
 * A reply that carries one string.
 */
public class StringResponseDTO extends DTO {
    protected String response;

    public String getResponse() {
        return response;
    }
}
