package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Auth sign-in result: the user signed in or linked.
 */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
