package eu.tellatro.shared.model;

/**
 * A labelled text shown on a card, ordered by order. Long text is shown as a description block
 * without its key.
 */
public class TextCardItemDTO extends DTO implements Orderable {
    protected boolean isHighlighted;
    protected boolean isLongText;

    protected int order;
    protected String displayKey;
    protected String displayValue;

    public int getOrder() {
        return order;
    }

    public String getDisplayKey() {
        return displayKey;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public boolean isLongText() {
        return isLongText;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    @Override
    public int compareTo(Orderable item) {
        return (this.getOrder() < item.getOrder()) ? -1 :
                (this.getOrder() > item.getOrder()) ? 1 :
                        0;
    }
}
