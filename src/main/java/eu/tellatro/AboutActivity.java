package eu.tellatro;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.main.fragment.AboutFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts the fragment chosen by mode in fragmentContainer. ABOUT shows AboutFragment, which sets
 * this activity's title.
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends CoreActivity {

    public enum Mode {ABOUT}

    @App
    CoreApplication app;

    @Extra
    protected Mode mode;

    @ViewById
    protected FrameLayout fragmentContainer;

    @AfterViews
    protected void init() {
        if (mode == Mode.ABOUT) {
            showCurrentFragment(AboutFragment_.builder().build());
        }
    }

    @UiThread
    protected void showCurrentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), fragment).commit();
    }
}
