/*
 * Year, or year-and-month, picker shown in a dialog for the current user's graduation fields. bind
 * sets the header, shows or hides the month wheel by field, preselects any stored value and opens
 * an AlertDialog holding this view. The button handler writes the choice back to the RoleManager's
 * current user, marks it edited, passes the formatted text to the calling ComplexFieldView and
 * closes the dialog. The wheels and the manager come from a subclass, which also calls init once
 * the wheels exist.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;

import eu.tellatro.core.CoreView;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.shared.utils.UiUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class TimePickerView extends CoreView {

    protected TextView timePickerHeader;
    protected FancyButton timePickerButton;
    protected WheelYearPicker yearPicker;
    protected WheelMonthPicker monthPicker;

    protected RoleManager roleManager;

    /**
     * Static and not final, so a change here affects every instance whose init runs afterwards; as
     * set, the year wheel spans 1900 through 2048.
     */
    protected static int YEAR_START = 1900;
    protected static int YEAR_END = 2048;

    protected RegistrationField field;
    protected ComplexFieldView view;
    protected AlertDialog dialog;

    public TimePickerView(Context context) {
        super(context);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void init(){

        yearPicker.setYearFrame(YEAR_START, YEAR_END);
    }

    public void bind(RegistrationField field, ComplexFieldView view){

        this.field = field;
        this.view = view;

        // The header key is built from the field name, so YEAR_OF_GRADUATION reads
        // "Registration.Field.Title.YEAR_OF_GRADUATION".
        timePickerHeader.setText(getResources().getString(UiUtils.getStringResId(getContext(), "Registration.Field.Title." + field.name())));

        switch (field){

            case YEAR_AND_MONTH_OF_EXPECTED_GRADUATION:
                monthPicker.setVisibility(View.VISIBLE);
                // Preselects only when an expected date is stored; otherwise the wheels keep their
                // current position.
                if (roleManager.getCurrentUser().getExpectedGradDate() != null){
                    yearPicker.setSelectedYear(roleManager.getExpectedGradYear(getContext()));
                    monthPicker.setSelectedMonth(roleManager.getExpectedGradMonth(getContext()));
                }
                break;
            case YEAR_OF_GRADUATION:
                monthPicker.setVisibility(View.GONE);
                // A stored graduation year of 0 counts as unset, so nothing is preselected.
                if (roleManager.getCurrentUser().getGradYear() != 0){
                    yearPicker.setSelectedYear(roleManager.getCurrentUser().getGradYear());
                }
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Every bind builds and shows a new dialog with this view as its content; the dialog field
        // keeps only the latest one.
        builder.setView(this);
        dialog = builder.create();
        dialog.show();
    }

    protected void handleTimePickerButtonClick(){

        int year = yearPicker.getCurrentYear();
        // Month stays 0 unless the expected-graduation field is active, so a plain graduation year
        // of 2020 is formatted as formatTimePickerTitle(2020, 0, context).
        int month = 0;

        switch (field){

            case YEAR_OF_GRADUATION:
                roleManager.getCurrentUser().setGradYear(year);
                roleManager.setEdited(true);
                break;
            case YEAR_AND_MONTH_OF_EXPECTED_GRADUATION:
                month = monthPicker.getCurrentMonth();
                // The expected date is stored as the formatted, trimmed text, not as separate year
                // and month numbers.
                roleManager.getCurrentUser().setExpectedGradDate(UiUtils.formatTimePickerTitle(year, month, getContext()).trim());
                roleManager.setEdited(true);
                break;
        }

        // Runs for every field, including one matched by neither case; view is set only by bind,
        // so bind must come first.
        view.bind(UiUtils.formatTimePickerTitle(year, month, getContext()));

        if (dialog != null) dialog.dismiss();
    }
}
