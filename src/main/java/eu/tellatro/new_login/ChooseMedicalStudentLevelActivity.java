/*
 * Lets a medical student pick one of four levels. Each handler writes the level code into the
 * personalization DTO, logs an analytics event whose parameter carries the same code, and opens
 * the scope screen with the DTO. The subclass assigns the buttons from the layout and the DTO from
 * the launch extras.
 */
package eu.tellatro.new_login;

import android.os.Bundle;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.new_login.model.PersonalizationInfoDTO;
import eu.tellatro.shared.AnalyticHelper;

import mehdi.sakout.fancybuttons.FancyButton;

public class ChooseMedicalStudentLevelActivity extends CoreActivity{

    FancyButton button1;
    FancyButton button2;
    FancyButton button3;
    FancyButton button4;

    /**
     * Filled from the launch intent; it must be non-null before any button is tapped, since every
     * handler writes into it.
     */
    protected PersonalizationInfoDTO personalizationInfoDTO;

    protected void button1Clicked(){
        // Button n maps to level code n-1, so button1 gives "0" and button4 gives "3"; the
        // analytics value repeats that code.
        personalizationInfoDTO.setLevel("0");
        Bundle bundle = new Bundle();
        bundle.putString("choose_role_medical_student_level_button_tapped", "0");
        AnalyticHelper.logAnalyticEvent(this, "choose_role_medical_student_level_button_tapped",bundle);

        ChooseScopeActivity_.intent(this).personalizationInfoDTO(personalizationInfoDTO).start();
    }

    protected void button2Clicked(){
        personalizationInfoDTO.setLevel("1");
        Bundle bundle = new Bundle();
        bundle.putString("choose_role_medical_student_level_button_tapped", "1");
        AnalyticHelper.logAnalyticEvent(this, "choose_role_medical_student_level_button_tapped", bundle);

        ChooseScopeActivity_.intent(this).personalizationInfoDTO(personalizationInfoDTO).start();
    }

    protected void button3Clicked(){
        personalizationInfoDTO.setLevel("2");
        Bundle bundle = new Bundle();
        bundle.putString("choose_role_medical_student_level_button_tapped", "2");
        AnalyticHelper.logAnalyticEvent(this, "choose_role_medical_student_level_button_tapped", bundle);

        ChooseScopeActivity_.intent(this).personalizationInfoDTO(personalizationInfoDTO).start();
    }

    protected void button4Clicked(){
        personalizationInfoDTO.setLevel("3");
        Bundle bundle = new Bundle();
        bundle.putString("choose_role_medical_student_level_button_tapped", "3");
        AnalyticHelper.logAnalyticEvent(this, "choose_role_medical_student_level_button_tapped", bundle);

        ChooseScopeActivity_.intent(this).personalizationInfoDTO(personalizationInfoDTO).start();
    }
}
