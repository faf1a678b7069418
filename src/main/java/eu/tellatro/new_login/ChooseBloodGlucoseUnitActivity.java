/*
 * Lets the user pick a blood glucose unit during onboarding. The first button only opens
 * ChooseUnitActivity. The second button logs an analytics event for the metric choice, locks the
 * screen and sends the metric measurement system to the server on a background thread. When the
 * reply succeeds, the screen is unlocked and PersonalizationCompletedActivity opens. disableScreen
 * and enableScreen bracket the request, so neither button can be tapped again while it is running.
 */
package eu.tellatro.new_login;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.net.WebServerService;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.StringResponseDTO;
import eu.tellatro.shared.model.UserDTO;

import mehdi.sakout.fancybuttons.FancyButton;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@EActivity(R.layout.activity_choose_blood_glucose_unit)
public class ChooseBloodGlucoseUnitActivity extends CoreActivity {

    @Bean
    NavigationModule navigation;

    @Bean
    WebServerService webServerService;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    FancyButton button1;

    @ViewById

    FancyButton button2;

    /**
     * Shows the progress bar and makes both buttons unclickable; enableScreen reverses both steps.
     */
    public void disableScreen() {

        progressBar.setVisibility(View.VISIBLE);
        button1.setClickable(false);
        button2.setClickable(false);

    }

    public void enableScreen() {

        progressBar.setVisibility(View.INVISIBLE);
        button1.setClickable(true);
        button2.setClickable(true);
    }

    @Click
    protected void button1Clicked() {

        // Opens the next screen directly, with no server call or analytics event, unlike button2.
        ChooseUnitActivity_.intent(this).start();

    }

    @Click
    protected void button2Clicked() {

        Bundle bundle = new Bundle();
        bundle.putString("onboarding_measurement_selected", "METRIC");
        AnalyticHelper.logAnalyticEvent(this, "onboarding_measurement_selected", bundle);
        disableScreen();
        // Sends the ordinal of METRIC_ENUM, so the number the server receives depends on the
        // declaration order of the MeasurementSystem constants.
        updateMeasurementSystem(UserDTO.MeasurementSystem.METRIC_ENUM.ordinal());
    }

    @Background
    void updateMeasurementSystem(int measurementSystem) {

        // Only onSuccess is overridden here, so any other outcome follows the default behaviour of
        // CallExecutor and RestCallback.
        webServerService.new CallExecutor<StringResponseDTO>(this, navigation, false, webServerService.call().updateMeasurementSystem(measurementSystem))

                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                    @Override
                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                        enableScreen();
                        PersonalizationCompletedActivity_.intent(ChooseBloodGlucoseUnitActivity.this).start();

                    }
                });
    }
}
