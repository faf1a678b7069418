/*
 * Holds a registration button's mode and, when built with a registration field list, the user role
 * derived from that list once in the constructor.
 */
package eu.tellatro.registration.model;

import eu.tellatro.registration.enums.ButtonMode;
import eu.tellatro.registration.enums.RegistrationFieldList;
import eu.tellatro.shared.model.UserDTO;

public class ButtonVM {

    private ButtonMode buttonMode;
    private RegistrationFieldList registrationFieldList;
    private UserDTO.UserRole role;

    /**
     * Mode-only buttons have no field list, so getRole returns null for them.
     */
    public ButtonVM(ButtonMode buttonMode) {
        this.buttonMode = buttonMode;
    }

    public ButtonVM(RegistrationFieldList registrationFieldList, ButtonMode buttonMode) {
        this.registrationFieldList = registrationFieldList;
        this.buttonMode = buttonMode;
        setRole();
    }

    private void setRole() {
        // Role stays null when either value is null or the list value has no case below; e.g.
        // PHYSICIAN with a non-null mode gives DOCTOR.
        if (buttonMode != null && registrationFieldList != null) {

            switch (registrationFieldList) {
                case MEDICAL_STUDENT:
                    role = UserDTO.UserRole.STUDENT;
                    break;
                case PHYSICIAN:
                    role = UserDTO.UserRole.DOCTOR;
                    break;
                case OTHER_MEDICAL_PROFESSIONAL:
                    role = UserDTO.UserRole.OTHER_MEDICAL;
                    break;
                case NONE_OF_THE_ABOVE:
                    role = UserDTO.UserRole.NONE_OF_ABOVE;
                    break;
            }
        }
    }

    public UserDTO.UserRole getRole() {
        return role;
    }

    public ButtonMode getButtonMode() {
        return buttonMode;
    }

    public RegistrationFieldList getRegistrationFieldList() {
        return registrationFieldList;
    }

}
