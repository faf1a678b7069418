package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Auth exception of the same name: {@link FirebaseAuth} refuses with it
 * a password shorter than 6 characters.
 */
public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
