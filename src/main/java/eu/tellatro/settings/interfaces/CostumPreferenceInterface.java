/*
 * Declares the getters and setters a custom preference exposes for its confirmation dialog labels,
 * title and text, a parameter string, primary and secondary text colors, bold styling and a
 * sensitive-data flag.
 */
package eu.tellatro.settings.interfaces;

public interface CostumPreferenceInterface{
    String getConfirmationOkLabel();

    String getConfirmationCancelLabel();

    String getConfirmationTitle();

    String getConfirmationText();

    void setConfirmationOkLabel(String confirmationOkLabel);

    void setConfirmationCancelLabel(String confirmationCancelLabel);

    void setConfirmationTitle(String confirmationTitle);

    void setConfirmationText(String confirmationText);

    String getParameter();

    void setParameter(String parameter);

    String getPrimaryTextColor();
    void setPrimaryTextColor(String color);

    String getSecondaryTextColor();
    void setSecondaryTextColor(String color);

    void isBold(boolean isBold);

    void setContainsSensitiveData(boolean containsSensitiveData);
}
