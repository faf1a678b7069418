package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Auth credential: an e-mail with its password, or (email null) a Google
 * ID token, as {@link EmailAuthProvider} and {@link GoogleAuthProvider} make them.
 */
public class AuthCredential {
    final String email;
    final String secret;

    AuthCredential(String email, String secret) {
        this.email = email;
        this.secret = secret;
    }
}
