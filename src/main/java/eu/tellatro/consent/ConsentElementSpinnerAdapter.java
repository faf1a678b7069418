/*
 * Backs a string spinner whose first entry is a hint. In the drop-down, position 0 is drawn gray
 * and can't be chosen, while every other entry is black and selectable.
 */
package eu.tellatro.consent;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public class ConsentElementSpinnerAdapter extends ArrayAdapter<String> {

    public ConsentElementSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<String> values) {
        super(context, resource, values);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);
        // The cast relies on the drop-down layout's root being a TextView.
        TextView tv = (TextView) v;
        if (position == 0) {
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;

    }
}
