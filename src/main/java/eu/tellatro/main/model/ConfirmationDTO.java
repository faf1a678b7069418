/*
 * Holds a set of texts and URIs: a title, body text, image URI, OK and cancel labels, an external
 * URI with its label text, and a screen title. Only the implicit no-argument constructor exists,
 * so every field is null until its setter runs. No setter checks or changes its value.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

public class ConfirmationDTO extends DTO {
    protected String title;
    protected String text;
    protected String imageUri;
    protected String okText;
    protected String cancelText;
    /**
     * Kept as a plain String; nothing here parses or checks it.
     */
    protected String externalUri;
    protected String externalUriText;
    protected String screenTitle;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getOkText() {
        return okText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getExternalUri() {
        return externalUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setExternalUri(String externalUri) {
        this.externalUri = externalUri;
    }

    public String getExternalUriText() {
        return externalUriText;
    }

    public void setExternalUriText(String externalUriText) {
        this.externalUriText = externalUriText;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }
}
