package eu.tellatro.shared.model;

/**
 * One highlight page of the subscription screen: a coloured title and a text that may hold links.
 */
public class SubscriptionScreenHighlightElementDTO extends DTO {
    protected ColoredTextDTO title;
    protected String text;

    public ColoredTextDTO getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
