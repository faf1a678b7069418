/*
 * Event that carries which registration field was opened and the complex field view it came from;
 * both are set in the constructor and read only through getters.
 */
package eu.tellatro.new_login.event;

import eu.tellatro.new_login.view.OnboardingComplexFieldView;
import eu.tellatro.registration.enums.RegistrationField;

public class OpenedOnboardingFieldEvent {

    private RegistrationField field;

    private OnboardingComplexFieldView complexView;

    public OpenedOnboardingFieldEvent(RegistrationField field, OnboardingComplexFieldView complexView) {
        this.field = field;
        this.complexView = complexView;
    }

    public RegistrationField getField() { return field; }

    public OnboardingComplexFieldView getOnboardingComplexFieldView() { return complexView; }
}
