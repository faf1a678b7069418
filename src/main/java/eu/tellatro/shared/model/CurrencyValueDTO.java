package eu.tellatro.shared.model;

/**
 * An amount and its currency. value may be null when there is no amount.
 */
public class CurrencyValueDTO extends DTO {
    protected Double value;
    protected String currency;

    public Double getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
