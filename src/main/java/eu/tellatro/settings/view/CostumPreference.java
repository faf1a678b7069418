/*
 * Builds a settings-list row from the preference_flagged layout and restyles it on every bind,
 * using fields the caller sets beforehand through the setters. Those fields cover the title and
 * summary colors, a bold title, an enabled state and an optional corner banner built from a
 * SpecializationBannerDTO. onBindView reads the fields each time it runs, so a change shows on the
 * next bind. A disabled row can still be tapped, but a tap only sends a disabled_menuitem_tapped
 * analytics event carrying the row's title. The parameter and confirmation strings are stored here
 * for callers to read back.
 */
package eu.tellatro.settings.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.main.model.SpecializationBannerDTO;
import eu.tellatro.settings.interfaces.CostumPreferenceInterface;
import eu.tellatro.shared.AnalyticHelper;

public class CostumPreference extends Preference implements CostumPreferenceInterface {

	protected boolean bold = false;
    protected String parameter;
    protected boolean containsSensitiveData;
    protected String confirmationText;
    protected String confirmationOkLabel;
    protected String confirmationCancelLabel;
    protected String confirmationTitle;
    protected SpecializationBannerDTO flag;
    /**
     * Kept from the constructor for the analytics call and for reading the default banner color
     * resource.
     */
    protected Context context;
    protected String primaryTextColor;
    protected String secondaryTextColor;
    /**
     * Defaults to false, so the row shows as disabled and logs taps until setEnabledValue(true) is
     * called before binding.
     */
    protected boolean enabledValue;

    public CostumPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is built and then discarded. The returned layout must contain
        // android.R.id.title, android.R.id.summary and R.id.banner, because onBindView uses all
        // three without null checks.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.preference_flagged, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        TextView secondary = view.findViewById(android.R.id.summary);
        TextView flagBanner = view.findViewById(R.id.banner);

        //Primary and secondary text colors
        if (primaryTextColor != null) {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name. Any other
            // string throws IllegalArgumentException here, outside the try block below. A null
            // color falls back to black.
            title.setTextColor(Color.parseColor(primaryTextColor));
        } else {
            title.setTextColor(Color.BLACK);
        }

        // Same parsing rule as the title, but a null color falls back to gray.
        if (secondaryTextColor != null) {
            secondary.setTextColor(Color.parseColor(secondaryTextColor));
        } else {
            secondary.setTextColor(Color.GRAY);
        }

        // Make preference bold
        if (bold) {
            title.setTypeface(null, Typeface.BOLD);
        } else
            title.setTypeface(null, Typeface.NORMAL);

        // Only the two text views get the enabled state. The row view itself is left enabled, so
        // it still receives taps.
        title.setEnabled(enabledValue);
        secondary.setEnabled(enabledValue);
        if (!enabledValue) {
            // The row's own listener takes the tap, so tapping a disabled item only logs an event
            // with its current title.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle parameters = new Bundle();
                    parameters.putString("title", title.getText().toString());
                    AnalyticHelper.logAnalyticEvent(context, "disabled_menuitem_tapped", parameters);
                }
            });
        } else {
            // Clears a listener left by an earlier bind of this row view and makes the row
            // non-clickable again, so taps on an enabled row are not caught here.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        // A NullPointerException anywhere in the banner styling hides the banner instead of
        // propagating. Other exceptions, such as one from a bad color string, still escape.
        try {
            if (flag != null) {
                flagBanner.setVisibility(View.VISIBLE);
                // A banner with no text shows "Premium".
                flagBanner.setText(flag.getText() == null ? "Premium" : flag.getText());
                if (flag.getForegroundColor() != null) {
                    flagBanner.setTextColor(Color.parseColor(flag.getForegroundColor()));
                } else {
                    flagBanner.setTextColor(Color.parseColor("white"));
                }
                if (flag.getBackgroundColor() != null) {
                    // The background chosen here or in the else branch then takes its alpha from
                    // the opacity fraction. For example, 0.5 gives (int)(255 * 0.5) = 127, while
                    // exactly 0.0 counts as unset and gives 255.
                    flagBanner.setBackgroundColor(Color.parseColor(flag.getBackgroundColor()));
                } else {
                    flagBanner.setBackgroundColor(context.getResources().getColor(R.color.preference_flag_color));
                }
                //alpha value is from 0 to 255
                flagBanner.getBackground().setAlpha((int) (255 * (flag.getOpacity() == 0.0d ? 1 : flag.getOpacity())));
            } else {
                // INVISIBLE rather than GONE, so the banner keeps its space in the layout.
                flagBanner.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException ignored) {
            flagBanner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the bold flag that the next bind reads.
     */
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


    @Override
    public void setPrimaryTextColor(String primaryTextColor) {
        this.primaryTextColor = primaryTextColor;
    }

    @Override
    public void setSecondaryTextColor(String secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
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
}
