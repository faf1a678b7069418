package eu.tellatro.shared.model;

/**
 * A nominal reading: current value, normal range bounds and unit, all as text. Any of them may be
 * null.
 */
public class ValueWithRangeDTO extends DTO {
    protected String minNormalRange;
    protected String maxNormalRange;
    protected String currentValue;
    protected String unit;

    public String getMinNormalRange() {
        return minNormalRange;
    }

    public String getMaxNormalRange() {
        return maxNormalRange;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public String getUnit() {
        return unit;
    }
}
