/*
 * Pairs an application state with a nextCall string. Gson's @SerializedName gives each GameState
 * constant a numeric string as its serialized name. For example, the JSON value "8" reads as
 * SCORE_SCREEN, and SCORE_SCREEN writes as "8".
 */
package eu.tellatro.main.model;

import com.google.gson.annotations.SerializedName;

import eu.tellatro.shared.model.DTO;

public class GameStateDTO extends DTO {

    public enum GameState {
        /**
         * The wire value comes from the annotation, not the ordinal, so reordering the constants
         * keeps the mapping, while changing an annotated number changes it.
         */
        @SerializedName("0") WELCOME_SCREEN,
        @SerializedName("1") MAIN_SCREEN,
        @SerializedName("2") PATIENT_IN_PROGRESS,
        @SerializedName("3") LOGIN,
        @SerializedName("4") GET_ROLE,
        @SerializedName("5") GET_DETAILED_INFO,
        @SerializedName("6") SHOW_SUBSCRIPTION_OPTIONS,
        @SerializedName("7") MEET_YOUR_PATIENT,
        @SerializedName("8") SCORE_SCREEN,
        @SerializedName("9") FEEDBACK_SCREEN,
        @SerializedName("10") MESSAGE,
        @SerializedName("11") VERIFY_EMAIL_ADDRESS,
        @SerializedName("12") CONSENT_SCREEN,
        @SerializedName("13") INVITEFRIENDS_SCREEN,
        @SerializedName("14") RATE_THIS_APP,
        @SerializedName("15") FULL_SCREEN_AD,
        @SerializedName("16") LOGOUT,
        @SerializedName("17") LOGINWITHOUTSKIP
    }

    protected GameState gameState;
    /**
     * Stored and returned unchanged; nothing here reads it.
     */
    protected String nextCall;

    public GameStateDTO(GameState gameState) {
        this.gameState = gameState;
    }

    public GameState getGameState() {
        return gameState;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    public String getNextCall() {
        return nextCall;
    }

    public void setNextCall(String nextCall) {
        this.nextCall = nextCall;
    }

}
