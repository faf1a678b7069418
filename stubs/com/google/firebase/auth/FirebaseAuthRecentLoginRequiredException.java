package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for the Firebase Auth exception of the same name: {@link FirebaseAuth} refuses with it
 * a change of e-mail address more than 5 minutes after the last sign-in.
 */
public class FirebaseAuthRecentLoginRequiredException extends FirebaseException {

    public FirebaseAuthRecentLoginRequiredException(String message) {
        super(message);
    }
}
