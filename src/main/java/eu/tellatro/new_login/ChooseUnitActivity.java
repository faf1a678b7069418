/*
 * Saves the user's choice between two non-metric measurement systems and then moves on to the
 * personalization completed screen. A tap on either button logs an analytics event with the enum
 * name, locks the screen, and hands the enum's ordinal to a background call. Only the success
 * callback shown here unlocks the buttons and starts the next activity.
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

/**
 * Unit choice for users who did not pick metric units on ChooseBloodGlucoseUnitActivity. Both
 * buttons send a non-metric measurement system and then open PersonalizationCompletedActivity_.
 */
@EActivity(R.layout.activity_choose_unit)
public class ChooseUnitActivity extends CoreActivity {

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
     * Makes both buttons unclickable while the request runs, so a second tap cannot send another
     * update before the first one answers.
     */
    public void disableScreen() {
        progressBar.setVisibility(View.VISIBLE);
        button1.setClickable(false);
        button2.setClickable(false);
    }

    /**
     * Undoes disableScreen: it hides the progress bar and makes both buttons clickable again.
     */
    public void enableScreen() {
        progressBar.setVisibility(View.INVISIBLE);
        button1.setClickable(true);
        button2.setClickable(true);
    }

    @Click
    protected void button1Clicked() {
        selectMeasurementSystem(UserDTO.MeasurementSystem.US_CUSTOMARY_ENUM);
    }

    @Click
    protected void button2Clicked() {
        selectMeasurementSystem(UserDTO.MeasurementSystem.US_CUSTOMARY_WITH_METRIC_BASIC_UNITS_ENUM);
    }

    private void selectMeasurementSystem(UserDTO.MeasurementSystem measurementSystem) {
        Bundle bundle = new Bundle();
        // The bundle key matches the event name, and the value is the enum constant's name, for
        // example "US_CUSTOMARY_ENUM".
        bundle.putString("onboarding_measurement_selected", measurementSystem.name());
        AnalyticHelper.logAnalyticEvent(this, "onboarding_measurement_selected", bundle);
        disableScreen();
        // The server gets the ordinal and not the name, so the declaration order of
        // UserDTO.MeasurementSystem is part of the request. Reordering those constants changes the
        // number sent for the same button.
        updateMeasurementSystem(measurementSystem.ordinal());
    }

    @Background
    void updateMeasurementSystem(int measurementSystem) {
        // Runs on a background thread because of @Background. The request is enqueued through
        // CallExecutor, and only onSuccess is overridden here.
        webServerService.new CallExecutor<StringResponseDTO>(this, navigation, false, webServerService.call().updateMeasurementSystem(measurementSystem))
                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                    @Override
                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                        // The screen is unlocked before the next activity starts, so the buttons
                        // work again if the user comes back to this screen.
                        enableScreen();
                        PersonalizationCompletedActivity_.intent(ChooseUnitActivity.this).start();
                    }
                });
    }
}
