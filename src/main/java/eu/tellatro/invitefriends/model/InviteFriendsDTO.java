/*
 * Carries the content of an invite-friends form: the email field entries, the texts placed around
 * them, the button label and whether every field must be filled. It is built in one constructor
 * call and then read or changed through getters and setters, and it does no checking of its own.
 * Its toString nests the toString of each EmailFieldInfoDTO through the list's own toString.
 */
package eu.tellatro.invitefriends.model;

import eu.tellatro.shared.model.DTO;

import java.util.List;

public class InviteFriendsDTO extends DTO {

    /**
     * Stored apart from emailFields, and nothing here keeps this count equal to the list's size,
     * so a count of 3 with a two-entry list is accepted as is.
     */
    protected int emailFieldCount;

    protected String id;

    protected String datatype;

    protected List<EmailFieldInfoDTO> emailFields;

    protected String topText;

    protected String bottomText;

    protected String disclaimerText;

    protected String buttonText;

    /**
     * Only a flag; the rule it names is not enforced in this class.
     */
    protected boolean requireAllFields;

    public InviteFriendsDTO(
            final int emailFieldCount,
            final String id,
            final String datatype,
            final List<EmailFieldInfoDTO> emailFields,
            final String topText,
            final String bottomText,
            final String disclaimerText,
            final String buttonText,
            final boolean requireAllFields) {

        this.emailFieldCount = emailFieldCount;
        this.id = id;
        this.datatype = datatype;
        // Keeps the caller's list reference, so later changes made to that list by its owner are
        // seen here and through getEmailFields.
        this.emailFields = emailFields;
        this.topText = topText;
        this.bottomText = bottomText;
        this.disclaimerText = disclaimerText;
        this.buttonText = buttonText;
        this.requireAllFields = requireAllFields;
    }

    public int getEmailFieldCount() {
        return emailFieldCount;
    }

    public List<EmailFieldInfoDTO> getEmailFields() {
        return emailFields;
    }

    public String getTopText() {
        return topText;
    }

    public String getBottomText() {
        return bottomText;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isRequireAllFields() {
        return requireAllFields;
    }

    public String getId() {
        return id;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setEmailFieldCount(int emailFieldCount) {
        this.emailFieldCount = emailFieldCount;
    }

    public void setEmailFields(List<EmailFieldInfoDTO> emailFields) {
        this.emailFields = emailFields;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setRequireAllFields(boolean requireAllFields) {
        this.requireAllFields = requireAllFields;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    /**
     * Strings are wrapped in single quotes, but a null field prints as null without quotes,
     * because string concatenation turns null into the text null.
     */
    @Override
    public String toString() {
        return "InviteFriendsDTO{" +
                "emailFieldCount=" + emailFieldCount +
                ", id='" + id + '\'' +
                ", datatype='" + datatype + '\'' +
                ", emailFields=" + emailFields +
                ", topText='" + topText + '\'' +
                ", bottomText='" + bottomText + '\'' +
                ", disclaimerText='" + disclaimerText + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", requireAllFields=" + requireAllFields +
                '}';
    }
}
