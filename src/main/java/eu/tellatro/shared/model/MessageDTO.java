/*
 * Holds a titled message with body text, an OK button label and an image URI.
 */
package eu.tellatro.shared.model;

public class MessageDTO extends DTO {
    protected String imageUri = "https://4cdn.hu/kraken/image/upload/s--FdV8NNKz--/w_1160/6yyzM3eRXL7V9C5Us.jpeg";
    protected String title;
    protected String text;
    protected String okButtonTitle;

    /**
     * This is the only constructor, so every field comes from its arguments. The initializer value
     * of imageUri is replaced even when null is passed.
     */
    public MessageDTO(String title, String text, String okButtonTitle, String imageUri) {
        this.title = title;
        this.text = text;
        this.okButtonTitle = okButtonTitle;
        this.imageUri = imageUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOkButtonTitle() {
        return okButtonTitle;
    }

    public void setOkButtonTitle(String okButtonTitle) {
        this.okButtonTitle = okButtonTitle;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
