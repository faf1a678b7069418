/*
 * ListView adapter that shows one titled switch for each EmailPreferenceDTO, starting from that
 * preference's default state. Each toggle calls back into the owning
 * NewsLetterSettingsScreenActivity with the preference id, turning it on or off.
 */
package eu.tellatro.new_login.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.new_login.NewsLetterSettingsScreenActivity;
import eu.tellatro.new_login.model.EmailPreferenceDTO;

import java.util.ArrayList;

public class NewsLetterOptionAdapter extends BaseAdapter {
    /**
     * Row count comes from this list's size and getView reads it by position, so both must see the
     * same list.
     */
    ArrayList<EmailPreferenceDTO> emailPreferences;
    NewsLetterSettingsScreenActivity activity;


    public NewsLetterOptionAdapter(ArrayList<EmailPreferenceDTO> emailPreferences, NewsLetterSettingsScreenActivity activity)
    {
        this.emailPreferences = emailPreferences;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.emailPreferences.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so rows can only be reached through getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call without reusing convertView. Because it inflates with
        // no parent, the layout root's own layout params are not applied.
        View view = activity.getLayoutInflater().inflate(R.layout.view_news_letter_option, null);
        final EmailPreferenceDTO emailPreference = this.emailPreferences.get(position);
        TextView name = view.findViewById(R.id.newsLetterOptionTitle);
        Switch s = view.findViewById(R.id.newsLetterOptionSwitch);
        name.setText(emailPreference.getName());
        // The initial state is set before the listener is attached, so showing a row does not call
        // turnOnSwitch or turnOffSwitch.
        s.setChecked(emailPreference.isOnByDefault());
        // An exact, case-sensitive match on the display name gives that one switch a fixed id, so
        // it can be found by that id. Any other name keeps the layout's id.
        if(emailPreference.getName().compareTo("Progress reports and medical content") == 0) {
            s.setId(R.id.progress_reports_and_medical_content_switch);
        }
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The listener captures this row's emailPreference, so each switch reports its own
                // id.
                if(isChecked){
                    activity.turnOnSwitch(emailPreference.getId());
                }
                else{
                    activity.turnOffSwitch(emailPreference.getId());
                }
            }
        });

        return view;
    }
}
