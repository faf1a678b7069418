package eu.tellatro.diagnosis.event;

/**
 * Carries the new email address typed into the change-email dialog.
 */
public class ChangeEmailAddressEvent {

    private String emailAddress;

    public ChangeEmailAddressEvent(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
