package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for the Firebase Auth exception of the same name: {@link FirebaseAuth} refuses with it
 * an e-mail address or Google account that another account already holds.
 */
public class FirebaseAuthUserCollisionException extends FirebaseException {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
