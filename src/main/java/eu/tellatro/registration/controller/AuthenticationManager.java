package eu.tellatro.registration.controller;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Holds the e-mail and password typed on the sign-in and sign-up screens, shared through the
 * single AuthenticationManager_ instance.
 */
public class AuthenticationManager {

    /**
     * Stored in place of a non-empty e-mail that is not an address; callers compare against it.
     */
    private static final String NOT_VALID = "not valid";
    private static final String WEAK = "weak";
    private static final String STRONG = "strong";

    /**
     * Firebase refuses shorter passwords.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private String email;
    private String password;

    public String getEmail() {
        return email;
    }

    /**
     * An empty value is kept as it is, so callers can tell a missing e-mail from a wrong one.
     */
    public void setEmail(String email) {
        if (TextUtils.isEmpty(email) || Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            this.email = email;
        } else {
            this.email = NOT_VALID;
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns "weak" for a missing password or one under six characters, otherwise "strong".
     */
    public String checkPassword() {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            return WEAK;
        }
        return STRONG;
    }

    /**
     * Forgets both values, e.g. after a successful sign-in.
     */
    public void clear() {
        email = null;
        password = null;
    }
}
