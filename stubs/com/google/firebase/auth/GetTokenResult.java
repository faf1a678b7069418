package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Auth token result: the ID token that {@link FirebaseUser#getIdToken} made.
 */
public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
