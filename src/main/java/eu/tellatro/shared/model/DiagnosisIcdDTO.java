/*
 * Describes one diagnosis option: a colored display name, a code, a description, alternative
 * names, and a correctness grade read from four wire codes. Gson fills it from JSON through the
 * SerializedName codes on Correctness.
 */
package eu.tellatro.shared.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiagnosisIcdDTO extends DTO {
    protected ColoredTextDTO displayName;
    protected String code;
    protected String description;
    protected List<String> alternativeNames;
    protected Correctness correctness;

    public DiagnosisIcdDTO() {
    }

    /**
     * Leaves code and alternativeNames null; only the setters or deserialization fill them.
     */
    public DiagnosisIcdDTO(Correctness correctness, ColoredTextDTO displayName, String description) {
        this.correctness = correctness;
        this.displayName = displayName;
        this.description = description;
    }

    public ColoredTextDTO getDisplayName() {
        return displayName;
    }

    public void setDisplayName(ColoredTextDTO displayName) {
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getAlternativeNames() {
        return alternativeNames;
    }

    public void setAlternativeNames(List<String> alternativeNames) {
        this.alternativeNames = alternativeNames;
    }

    public Correctness getCorrectness() {
        return correctness;
    }

    public void setCorrectness(Correctness correctness) {
        this.correctness = correctness;
    }


    @Override
    public String toString() {
        // Leaves out correctness. displayName prints through the toString that ColoredTextDTO
        // inherits, because that class declares none of its own.
        return "DiagnosisIcdDTO{" +
                "displayName='" + displayName + '\'' +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", alternativeNames=" + alternativeNames +
                '}';
    }

    /**
     * Wire codes "0" to "3" map in declaration order from CORRECT to INCORRECT. Under Gson, an
     * unlisted code yields a null correctness.
     */
    public enum Correctness {
        @SerializedName("0")
        CORRECT,
        @SerializedName("1")
        SEMI_CORRECT,
        @SerializedName("2")
        NEUTRAL,
        @SerializedName("3")
        INCORRECT;

    }
}
