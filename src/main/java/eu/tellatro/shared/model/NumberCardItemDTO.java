/*
 * One numeric line of a card: a display key, a float value, a highlight flag and an order key used
 * to sort among other Orderable items.
 */
package eu.tellatro.shared.model;

public class NumberCardItemDTO extends DTO implements Orderable {
    /**
     * The constructor does not set this, so it stays false unless set later or deserialized.
     */
    protected boolean isHighlighted;

    protected int order;
    protected String displayKey;
    protected float displayValue;

    public NumberCardItemDTO() {
    }

    public NumberCardItemDTO(int order, String displayKey, float displayValue) {
        this.order = order;
        this.displayKey = displayKey;
        this.displayValue = displayValue;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDisplayKey() {
        return displayKey;
    }

    public void setDisplayKey(String displayKey) {
        this.displayKey = displayKey;
    }

    public float getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(float displayValue) {
        this.displayValue = displayValue;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    @Override
    public int compareTo(Orderable item) {
        // Compares by order without subtraction, so it cannot overflow. Order 2 against 5 gives
        // -1, 5 against 2 gives 1, and equal orders give 0.
        return (this.getOrder() < item.getOrder()) ? -1 :
                (this.getOrder() > item.getOrder()) ? 1 :
                        0;
    }
}
