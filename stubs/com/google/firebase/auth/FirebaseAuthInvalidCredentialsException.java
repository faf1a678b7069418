package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for the Firebase Auth exception of the same name: {@link FirebaseAuth} refuses with it
 * a wrong password or a badly formatted e-mail address.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
