/*
 * Event reporting the year and month picked for a given registration field. Both are plain ints
 * stored exactly as given. Nothing here checks their range or whether months count from zero or
 * one; that rests with the sender.
 */
package eu.tellatro.registration.event;

import eu.tellatro.registration.enums.RegistrationField;

public class TimeSelectedEvent
{
    private RegistrationField field;
    private int selectedYear;
    private int selectedMonth;

    public TimeSelectedEvent(RegistrationField field, int selectedYear, int selectedMonth)
    {
        this.field = field;
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
    }

    public RegistrationField getField()
    {
        return this.field;
    }

    public int getSelectedYear()
    {
        return selectedYear;
    }

    public int getSelectedMonth()
    {
        return selectedMonth;
    }
}
