package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Stand-in for the WheelPicker year wheel, which no registry here serves: a NumberPicker of years,
 * starting on the current year.
 */
public class WheelYearPicker extends NumberPicker {

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        setMinValue(year);
        setMaxValue(year);
        setWrapSelectorWheel(false);
    }

    public void setYearFrame(int start, int end) {
        setMinValue(start);
        setMaxValue(end);
    }

    public void setSelectedYear(int year) {
        setValue(year);
    }

    public int getCurrentYear() {
        // A value typed into the field counts once the field lets go, as when the keyboard closes.
        clearFocus();
        return getValue();
    }
}
