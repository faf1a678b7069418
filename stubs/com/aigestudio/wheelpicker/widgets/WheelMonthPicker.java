package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Stand-in for the WheelPicker month wheel, which no registry here serves: a NumberPicker of the
 * months 1 to 12 shown by their short names, starting on the current month.
 */
public class WheelMonthPicker extends NumberPicker {

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(1);
        setMaxValue(12);
        setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        setValue(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public void setSelectedMonth(int month) {
        setValue(month);
    }

    public int getCurrentMonth() {
        // A value typed into the field counts once the field lets go, as when the keyboard closes.
        clearFocus();
        return getValue();
    }
}
