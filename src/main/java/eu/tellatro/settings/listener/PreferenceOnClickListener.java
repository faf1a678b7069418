/*
 * Dialog click listener base that keeps the Preference it was built for, so subclasses can act on
 * it when a button is pressed.
 */
package eu.tellatro.settings.listener;

import android.content.DialogInterface;
import android.preference.Preference;

public abstract class PreferenceOnClickListener implements DialogInterface.OnClickListener{
    public Preference preference = null;

    public PreferenceOnClickListener(Preference preference){
        this.preference = preference;
    }

}
