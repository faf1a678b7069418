/*
 * Builds a switch settings row from the preference_flagged_switch layout and restyles it on every
 * bind, using fields the caller sets beforehand. Those fields cover the text colors, a bold title,
 * an enabled state and an optional banner from a SpecializationBannerDTO. The enabled state is
 * applied to the title, the summary and the switch. The switch widget never takes touches itself,
 * so the row handles every tap. A disabled row logs a disabled_menuitem_tapped analytics event
 * with its title when tapped. The secondary text, id, switch-position text list and confirmation
 * strings are held for callers to read back, and onBindView does not use them.
 */
package eu.tellatro.settings.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.main.model.SpecializationBannerDTO;
import eu.tellatro.settings.interfaces.CostumPreferenceInterface;
import eu.tellatro.shared.AnalyticHelper;

import java.util.ArrayList;

public class CostumSwitchPreference extends SwitchPreference implements CostumPreferenceInterface {


	protected boolean bold = false;
    protected String parameter;
    protected boolean containsSensitiveData;
    protected String confirmationText;
    protected String confirmationOkLabel;
    protected String confirmationCancelLabel;
    protected String confirmationTitle;
    protected String primaryTextColor;
    protected String secondaryTextColor;
    protected String secondaryText;
    protected String id;
    protected ArrayList<String> switchPositionSecondaryText;
    protected SpecializationBannerDTO flag;
    /**
     * Kept from the constructor for the analytics call and the default banner color resource.
     */
    protected Context context;
    /**
     * Defaults to false, so the texts and the switch show as disabled until setEnabledValue(true)
     * is called before binding.
     */
    protected boolean enabledValue;

    public CostumSwitchPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is discarded. The returned layout must contain the title, summary,
        // R.id.banner and android.R.id.switch_widget views, because onBindView dereferences each
        // of them without null checks.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.preference_flagged_switch, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        // The base SwitchPreference bind runs first and sets the switch's checked state. The code
        // below then overrides the colors and the enabled state.
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        TextView secondary = view.findViewById(android.R.id.summary);
        TextView flagBanner = view.findViewById(R.id.banner);
        Switch switchWidget = view.findViewById(android.R.id.switch_widget);
        //Primary and secondary text colors
        if (primaryTextColor != null) {
            // Color.parseColor throws IllegalArgumentException on an unknown string, and this call
            // sits outside the try block. A null color falls back to black, and for the summary
            // below it falls back to gray.
            title.setTextColor(Color.parseColor(primaryTextColor));
        } else {
            title.setTextColor(Color.BLACK);
        }

        if (secondaryTextColor != null) {
            secondary.setTextColor(Color.parseColor(secondaryTextColor));
        } else {
            secondary.setTextColor(Color.GRAY);
        }

        // Make preference bold
        if (bold) {
            // Sets the title typeface to bold or normal on every bind, so a recycled view does not
            // keep an old style.
            title.setTypeface(null, Typeface.BOLD);
        } else
            title.setTypeface(null, Typeface.NORMAL);

        title.setEnabled(enabledValue);
        secondary.setEnabled(enabledValue);
        // Unlike the plain preference, the switch itself also takes the enabled state.
        switchWidget.setEnabled(enabledValue);
        // The switch never takes touches, so a tap always lands on the row. There it either
        // toggles through the normal preference handling or is caught by the listener below.
        switchWidget.setClickable(false);
        if (!enabledValue) {
            // For a disabled row, this listener consumes the tap and only logs the event with the
            // title text shown at that moment.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle parameters = new Bundle();
                    parameters.putString("title", title.getText().toString());
                    AnalyticHelper.logAnalyticEvent(context, "disabled_menuitem_tapped", parameters);
                }
            });
        } else {
            // Removes a listener from an earlier bind of this view and makes the row
            // non-clickable, so an enabled row's taps are not intercepted here.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        // A NullPointerException during banner styling hides the banner. Other exceptions, such as
        // a bad color string, still propagate.
        try {
            if (flag != null) {
                flagBanner.setVisibility(View.VISIBLE);
                // "Premium" is shown when the banner has no text of its own.
                flagBanner.setText(flag.getText() == null ? "Premium" : flag.getText());
                if (flag.getForegroundColor() != null) {
                    flagBanner.setTextColor(Color.parseColor(flag.getForegroundColor()));
                } else {
                    flagBanner.setTextColor(Color.parseColor("white"));
                }
                if (flag.getBackgroundColor() != null) {
                    // After this branch or the else branch, the background alpha comes from the
                    // opacity fraction. For example, 0.25 gives (int)(255 * 0.25) = 63, and
                    // exactly 0.0 is treated as unset and gives 255.
                    flagBanner.setBackgroundColor(Color.parseColor(flag.getBackgroundColor()));
                } else {
                    flagBanner.setBackgroundColor(context.getResources().getColor(R.color.preference_flag_color));
                }
                //alpha value is from 0 to 255
                flagBanner.getBackground().setAlpha((int) (255 * (flag.getOpacity() == 0.0d ? 1 : flag.getOpacity())));
            } else {
                // INVISIBLE keeps the banner's space in the layout, unlike GONE.
                flagBanner.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException ignored) {
            flagBanner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void isBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    public String getParameter() {
        return this.parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public void setContainsSensitiveData(boolean containsSensitiveData) {
        this.containsSensitiveData = containsSensitiveData;
    }

    @Override
    public String getConfirmationText() {
        return this.confirmationText;
    }

    @Override
    public String getConfirmationOkLabel() {
        return this.confirmationOkLabel;
    }

    @Override
    public String getConfirmationCancelLabel() {
        return this.confirmationCancelLabel;
    }

    @Override
    public String getConfirmationTitle() {
        return this.confirmationTitle;
    }

    @Override
    public void setConfirmationText(String confirmationText) {
        this.confirmationText = confirmationText;
    }

    @Override
    public void setConfirmationOkLabel(String confirmationOkLabel) {
        this.confirmationOkLabel = confirmationOkLabel;
    }

    @Override
    public void setConfirmationCancelLabel(String confirmationCancelLabel) {
        this.confirmationCancelLabel = confirmationCancelLabel;
    }

    @Override
    public void setConfirmationTitle(String confirmationTitle) {
        this.confirmationTitle = confirmationTitle;
    }

    @Override
    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    @Override
    public String getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isContainsSensitiveData() {
        return containsSensitiveData;
    }

    public ArrayList<String> getSwitchPositionSecondaryText() {
        return switchPositionSecondaryText;
    }

    public void setPrimaryTextColor(String primaryTextColor) {
        this.primaryTextColor = primaryTextColor;
    }

    public void setSecondaryTextColor(String secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
    }

    /**
     * Has the same effect as isBold(boolean).
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setSwitchPositionSecondaryText(ArrayList<String> switchPositionSecondaryText) {
        this.switchPositionSecondaryText = switchPositionSecondaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SpecializationBannerDTO getFlag() {
        return flag;
    }

    public void setFlag(SpecializationBannerDTO flag) {
        this.flag = flag;
    }

    public boolean isEnabledValue() {
        return enabledValue;
    }

    public void setEnabledValue(boolean enabledValue) {
        this.enabledValue = enabledValue;
    }

    /**
     * Only forwards to the base method. onBindView takes its enabled styling from enabledValue,
     * not from this flag.
     */
    @Override
    public void setShouldDisableView(boolean shouldDisableView) {
        super.setShouldDisableView(shouldDisableView);
    }
}
