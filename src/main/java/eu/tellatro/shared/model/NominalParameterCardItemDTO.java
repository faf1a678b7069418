/*
 * A parameter card item whose values are ValueWithRangeDTO entries. Display name, highlight flag
 * and order are passed up to ParameterCardItemDTO.
 */
package eu.tellatro.shared.model;

import java.util.List;

public class NominalParameterCardItemDTO extends ParameterCardItemDTO {
    /**
     * Null after the no-arg constructor, or when the JSON omits it, until set.
     */
    protected List<ValueWithRangeDTO> values;
    protected boolean isHighlighted;

    public NominalParameterCardItemDTO() {
    }

    public NominalParameterCardItemDTO(String displayName, boolean isHighlighted, int order, List<ValueWithRangeDTO> values) {

        super(displayName, isHighlighted, order);
        this.values = values;
    }

    public List<ValueWithRangeDTO> getValues() {
        return values;
    }

    public void setValues(List<ValueWithRangeDTO> values) {
        this.values = values;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

}
