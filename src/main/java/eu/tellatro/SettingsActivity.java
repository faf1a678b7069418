package eu.tellatro;

import android.widget.FrameLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.settings.fragment.SettingsFragment_;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts the settings menu screen with the given id. The layout's settingsLoadingText shows until
 * SettingsFragment has loaded the menu and hides it.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends CoreActivity {

    @App
    CoreApplication app;

    @Extra
    protected String id;

    @Extra
    protected HashMap<String, String> otherData;

    @ViewById
    protected FrameLayout fragmentContainer;

    @AfterViews
    protected void init() {
        // SettingsFragment is a platform PreferenceFragment, so it goes through the platform
        // fragment manager.
        getFragmentManager().beginTransaction()
                .replace(fragmentContainer.getId(), SettingsFragment_.builder().id(id).otherData(otherData).build())
                .commit();
    }
}
