package eu.tellatro.shared.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One consent choice. selectedIndex is the chosen position in values for a SELECTOR, or 1 (on) and
 * 0 (off) for an ON_OFF; null means nothing chosen yet.
 */
public class ConsentScreenElementDTO extends DTO {
    protected String text;
    protected DisplayType displayType;
    protected List<String> values;
    protected Integer selectedIndex;

    public String getText() {
        return text;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public List<String> getValues() {
        return values;
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Gson yields null for a code it does not know.
     */
    public enum DisplayType {
        @SerializedName("0")
        SELECTOR,
        @SerializedName("1")
        ON_OFF,
    }
}
