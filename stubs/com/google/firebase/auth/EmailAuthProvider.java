package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Auth e-mail provider: makes the e-mail and password credential.
 */
public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
