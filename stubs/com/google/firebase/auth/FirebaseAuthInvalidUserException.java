package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for the Firebase Auth exception of the same name: {@link FirebaseAuth} refuses with it
 * an account that does not exist, or another user's.
 */
public class FirebaseAuthInvalidUserException extends FirebaseException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
