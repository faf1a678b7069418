/*
 * Event naming a registration field that was opened. The two-argument constructor also carries the
 * ComplexFieldView; with the one-argument form, getComplexView returns null, so readers must check
 * for that.
 */
package eu.tellatro.registration.event;

import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.view.ComplexFieldView;

public class OpenedFieldEvent
{
    private RegistrationField field;
    private ComplexFieldView complexView;

    public OpenedFieldEvent(RegistrationField field)
    {
        this.field = field;
    }

    public OpenedFieldEvent(RegistrationField field, ComplexFieldView complexView)
    {
        this.field = field;
        this.complexView = complexView;
    }

    public RegistrationField getField()
    {
        return field;
    }

    public ComplexFieldView getComplexView()
    {
        return complexView;
    }
}
