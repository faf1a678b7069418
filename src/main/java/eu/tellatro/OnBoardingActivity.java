package eu.tellatro;

import android.widget.FrameLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.onboarding.fragment.WelcomeFragment;
import eu.tellatro.onboarding.fragment.WelcomeFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Entry screen for users without an account. Hosts WelcomeFragment, which goes on to registration,
 * login or a first patient.
 */
@EActivity(R.layout.activity_on_boarding)
public class OnBoardingActivity extends CoreActivity {

    @ViewById
    protected FrameLayout fragmentContainer;

    @AfterViews
    protected void init() {
        // WelcomeFragment finds itself by its simple class name before it shows the next
        // fragment, so it is added under that tag. After a re-creation the restored one is kept.
        if (getSupportFragmentManager().findFragmentByTag(WelcomeFragment.class.getSimpleName()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(fragmentContainer.getId(), WelcomeFragment_.builder().build(), WelcomeFragment.class.getSimpleName())
                    .commit();
        }
    }
}
