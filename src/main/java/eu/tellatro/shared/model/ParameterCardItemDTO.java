package eu.tellatro.shared.model;

/**
 * Base of the parameter card items: a named value ordered by order. isPositive marks an abnormal
 * finding. The highlight flag lives in each subclass, which keeps a single isHighlighted JSON key.
 */
public abstract class ParameterCardItemDTO extends DTO implements Orderable {
    protected String displayName;
    protected int order;
    protected boolean isPositive;

    public ParameterCardItemDTO() {
    }

    public ParameterCardItemDTO(String displayName, boolean isHighlighted, int order) {
        this.displayName = displayName;
        this.order = order;
        setHighlighted(isHighlighted);
    }

    public abstract boolean isHighlighted();

    public abstract void setHighlighted(boolean highlighted);

    public String getDisplayName() {
        return displayName;
    }

    public int getOrder() {
        return order;
    }

    public boolean isPositive() {
        return isPositive;
    }

    @Override
    public int compareTo(Orderable item) {
        return (this.getOrder() < item.getOrder()) ? -1 :
                (this.getOrder() > item.getOrder()) ? 1 :
                        0;
    }
}
