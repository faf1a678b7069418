/*
 * Last personalization screen, whose complete button shows the spinner, opens the newsletter
 * settings screen and then disables itself so a second tap cannot start that screen again.
 */
package eu.tellatro.new_login;

import android.view.View;
import android.widget.ProgressBar;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.net.WebServerService;

import mehdi.sakout.fancybuttons.FancyButton;

public class PersonalizationCompletedActivity extends CoreActivity {

    protected NavigationModule navigation;
    protected WebServerService webServerService;
    protected ProgressBar mainProgressBar;
    FancyButton completeButton;

    protected void completeButtonClicked(){
        mainProgressBar.setVisibility(View.VISIBLE);
        NewsLetterSettingsScreenActivity_.intent(this).start();
        completeButton.setEnabled(false);
    }

}
