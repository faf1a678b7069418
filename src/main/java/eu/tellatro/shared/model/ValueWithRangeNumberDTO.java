/*
 * Holds a numeric value with its unit, plus a drawn range and a normal range, each as a min and
 * max pair. All numbers are boxed Doubles. The no-arg constructor leaves them null, while the full
 * constructor takes primitives and autoboxes them, so it never leaves a number null.
 */
package eu.tellatro.shared.model;

public class ValueWithRangeNumberDTO extends DTO {

  /**
   * Nothing here checks that min ≤ max, that the normal range lies inside the drawn one, or that
   * currentValue falls in either. For example, (0, 10, 2, 8, 12, unit) is accepted as given.
   */
  protected Double minDrawnRange;
  protected Double maxDrawnRange;
  protected Double minNormalRange;
  protected Double maxNormalRange;

  protected Double currentValue;
  protected String unit;

  public ValueWithRangeNumberDTO() {
  }

  public ValueWithRangeNumberDTO (double minDrawnRange, double maxDrawnRange, double minNormalRange, double maxNormalRange, double currentValue, String unit) {
    this.minDrawnRange = minDrawnRange;
    this.maxDrawnRange = maxDrawnRange;
    this.minNormalRange = minNormalRange;
    this.maxNormalRange = maxNormalRange;
    this.currentValue = currentValue;
    this.unit = unit;
  }

  public Double getMinDrawnRange() {
    return minDrawnRange;
  }

  public Double getMaxDrawnRange() {
    return maxDrawnRange;
  }

  public Double getMinNormalRange() {
    return minNormalRange;
  }

  public Double getMaxNormalRange() {
    return maxNormalRange;
  }

  /**
   * On an instance from the no-arg constructor this is null until it is set, and unboxing it then
   * throws NullPointerException.
   */
  public Double getCurrentValue() {
    return currentValue;
  }

  public String getUnit() {
    return unit;
  }

  public void setMinDrawnRange(Double minDrawnRange) {
    this.minDrawnRange = minDrawnRange;
  }

  public void setMaxDrawnRange(Double maxDrawnRange) {
    this.maxDrawnRange = maxDrawnRange;
  }

  public void setMinNormalRange(Double minNormalRange) {
    this.minNormalRange = minNormalRange;
  }

  public void setMaxNormalRange(Double maxNormalRange) {
    this.maxNormalRange = maxNormalRange;
  }

  public void setCurrentValue(Double currentValue) {
    this.currentValue = currentValue;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }
}
