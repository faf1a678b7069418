package eu.tellatro.shared.model;

/**
 * A sign-in provider of the user, such as "email", and whether it is linked to the account.
 */
public class LinkedProvidersDTO extends DTO {
    protected String providerName;
    protected boolean isPaired;

    public String getProviderName() {
        return providerName;
    }

    public boolean isPaired() {
        return isPaired;
    }
}
