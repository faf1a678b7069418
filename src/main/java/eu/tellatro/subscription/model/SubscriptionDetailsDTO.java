/*
 * Holds four strings about a subscription: when it started, until when it is valid, its platform
 * and its package. The single constructor sets all four together. Values are stored as given, with
 * no date parsing or format check.
 */
package eu.tellatro.subscription.model;

import eu.tellatro.shared.model.DTO;

public class SubscriptionDetailsDTO extends DTO {

    protected String subscribedAt;
    protected String validTill;
    protected String platform;
    protected String subscriptionPackage;

    /**
     * The only constructor. There is no no-arg form, so every instance built in code must supply
     * all four values, though null is accepted.
     */
    public SubscriptionDetailsDTO(String subscribedAt, String validTill, String platform, String subscriptionPackage) {
        this.subscribedAt = subscribedAt;
        this.validTill = validTill;
        this.platform = platform;
        this.subscriptionPackage = subscriptionPackage;
    }

    public String getSubscribedAt() {
        return subscribedAt;
    }

    public void setSubscribedAt(String subscribedAt) {
        this.subscribedAt = subscribedAt;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSubscriptionPackage() {
        return subscriptionPackage;
    }

    public void setSubscriptionPackage(String subscriptionPackage) {
        this.subscriptionPackage = subscriptionPackage;
    }
}
