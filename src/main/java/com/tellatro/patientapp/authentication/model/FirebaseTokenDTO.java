package com.tellatro.patientapp.authentication.model;

/**
 * Login request body holding the Firebase ID token.
 */
public class FirebaseTokenDTO {

    private String firebaseToken;

    public FirebaseTokenDTO(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }
}
