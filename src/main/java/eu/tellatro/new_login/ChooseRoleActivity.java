/*
 * Handles the first onboarding choice, the user's role. init creates a fresh personalization DTO.
 * Each of the four buttons records a role code in it, logs an analytics event with that code, and
 * opens the location screen with the code, a matching user role and the DTO. init must run before
 * any button handler, because the handlers write into the DTO.
 */
package eu.tellatro.new_login;

import android.os.Bundle;
import android.widget.ProgressBar;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.new_login.model.PersonalizationInfoDTO;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.UserDTO;

import mehdi.sakout.fancybuttons.FancyButton;

public class ChooseRoleActivity extends CoreActivity{

    FancyButton button1;
    FancyButton button2;
    FancyButton button3;
    FancyButton button4;

    ProgressBar progressBar;
    protected PersonalizationInfoDTO personalizationInfoDTO;


    /**
     * Replaces any previous DTO, so calling it again discards choices already set.
     */
    public void init(){
        personalizationInfoDTO = new PersonalizationInfoDTO();
    }

    protected void button1Clicked(){
        personalizationInfoDTO.setRole("0");
        Bundle bundle = new Bundle();
        bundle.putString("choose_role_button_tapped", "0");
        AnalyticHelper.logAnalyticEvent(this, "choose_role_button_tapped", bundle);

        // Only the student choice passes false for jumpToBloodLevelUnit; the other three pass
        // true.
        openChooseLocation("0", UserDTO.UserRole.STUDENT, false);
    }

    protected void button2Clicked(){
        personalizationInfoDTO.setRole("1");
        Bundle bundle = new Bundle();
        bundle.putString("choose_role_button_tapped", "1");
        AnalyticHelper.logAnalyticEvent(this, "choose_role_button_tapped", bundle);
        openChooseLocation("1", UserDTO.UserRole.DOCTOR, true);

    }

    protected void button3Clicked(){
        personalizationInfoDTO.setRole("2");
        Bundle bundle = new Bundle();
        bundle.putString("choose_role_button_tapped", "2");
        AnalyticHelper.logAnalyticEvent(this, "choose_role_button_tapped", bundle);

        openChooseLocation("2", UserDTO.UserRole.OTHER_MEDICAL, true);
    }

    protected void button4Clicked(){
        personalizationInfoDTO.setRole("3");
        Bundle bundle = new Bundle();
        bundle.putString("choose_role_button_tapped", "3");
        AnalyticHelper.logAnalyticEvent(this, "choose_role_button_tapped", bundle);

        openChooseLocation("3", UserDTO.UserRole.NONE_OF_ABOVE, true);
    }

    protected void openChooseLocation(String role, UserDTO.UserRole userRole, boolean jumpToBloodLevelUnit){
        // The role code travels both inside the DTO and as the separate role extra, and
        // ChooseLocationActivity_ reads each under its own key.
        ChooseLocationActivity_.intent(this).role(role).userRole(userRole).personalizationInfoDTO(personalizationInfoDTO).jumpToBloodLevelUnit(jumpToBloodLevelUnit).start();
    }
}
