/*
 * A parameter card item holding ValueWithRangeNumberDTO values. Display name, highlight flag and
 * order go to ParameterCardItemDTO.
 */
package eu.tellatro.shared.model;

import java.util.List;

public class NumericalParameterCardItemDTO extends ParameterCardItemDTO {
    /**
     * Null after the no-arg constructor until set or deserialized. The constructor keeps the
     * caller's list reference without copying it.
     */
    protected List<ValueWithRangeNumberDTO> values;
    protected boolean isHighlighted;

    public NumericalParameterCardItemDTO() {
    }

    public NumericalParameterCardItemDTO(String displayName, boolean isHighlighted, int order, List<ValueWithRangeNumberDTO> values) {
        super(displayName, isHighlighted, order);
        this.values = values;
    }

    public List<ValueWithRangeNumberDTO> getValues() {
        return values;
    }

    public void setValues(List<ValueWithRangeNumberDTO> values) {
        this.values = values;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

}
