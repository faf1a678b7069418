/*
 * Holds the state of one email input: its current text, its hint text and whether it is enabled.
 * It has getters, setters and a toString that quotes both strings.
 */
package eu.tellatro.invitefriends.model;

public class EmailFieldInfoDTO {

    protected String text;

    protected String hintText;

    /**
     * The false initializer is always overwritten, since the only constructor assigns this field.
     */
    protected boolean isEnabled = false;

    public EmailFieldInfoDTO(final String text, final String hintText, final boolean isEnabled) {
        this.text = text;
        this.hintText = hintText;
        this.isEnabled = isEnabled;
    }

    public String getText() {
        return text;
    }

    public String getHintText() {
        return hintText;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    @Override
    public String toString() {
        return "EmailFieldInfoDTO{" +
                "text='" + text + '\'' +
                ", hintText='" + hintText + '\'' +
                ", isEnabled=" + isEnabled +
                '}';
    }
}
