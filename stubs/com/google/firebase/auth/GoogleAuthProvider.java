package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Auth Google provider: the credential is the Google ID token, which
 * {@link FirebaseAuth} keeps as the key of the account it signs in.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(null, idToken);
    }
}
