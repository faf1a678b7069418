/*
 * Data holder for a newsletter settings screen: its title, image name, description, the
 * EmailPreferenceDTO options in list order and the save button label. getOptions returns the
 * stored list itself, so a caller that edits it changes this object.
 */
package eu.tellatro.new_login.model;

import eu.tellatro.shared.model.DTO;

import java.util.ArrayList;

public class NewsLetterSettingsScreenDTO extends DTO {
    String screenTitle;
    String imageName;
    String description;
    ArrayList<EmailPreferenceDTO> options;
    String saveButtonText;

    /**
     * Leaves every field null, so getters return null until the matching setter has run.
     */
    public NewsLetterSettingsScreenDTO() { }

    public String getScreenTitle() {
        return screenTitle;
    }

    public String getImageName() {
        return imageName;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<EmailPreferenceDTO> getOptions() {
        return options;
    }

    public String getSaveButtonText() {
        return saveButtonText;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOptions(ArrayList<EmailPreferenceDTO> options) {
        this.options = options;
    }

    public void setSaveButtonText(String saveButtonText) {
        this.saveButtonText = saveButtonText;
    }
}
