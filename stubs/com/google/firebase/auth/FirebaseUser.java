package com.google.firebase.auth;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Firebase Auth user: one in-memory account of {@link FirebaseAuth}. Its ID token
 * is an unsigned JWT (header {"alg":"none"}, empty signature) whose payload holds user_id, email,
 * email_verified and anonymous, so a stand-in server can map it back to the user.
 */
public class FirebaseUser {
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    private final String uid;
    String email;
    String password;
    String googleToken;
    boolean emailVerified;
    long lastSignInMillis;
    /** Set when the password changed after this session signed in (see FirebaseAuth.changePassword). */
    boolean sessionEnded;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return email == null && googleToken == null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * Changes nothing and completes at once, unlike Firebase, which fetches the account's state
     * from its server; the fields here are already current.
     */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    /**
     * forceRefresh is ignored: each call builds a new token, whereas Firebase reuses its cached
     * token until it expires or a refresh is forced.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (sessionEnded) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("the session ended: the password changed after sign-in"));
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("user_id", uid);
            payload.put("email", email != null ? email : JSONObject.NULL);
            payload.put("email_verified", emailVerified);
            payload.put("anonymous", isAnonymous());
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new GetTokenResult(base64Url("{\"alg\":\"none\"}") + "." + base64Url(payload.toString()) + "."));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (credential.email != null) {
            if (email != null) {
                return Tasks.forException(new com.google.firebase.FirebaseException("User has already been linked to the given provider."));
            }
            Exception refusal = FirebaseAuth.checkEmailAccount(credential.email, credential.secret, this);
            if (refusal != null) {
                return Tasks.forException(refusal);
            }
            email = credential.email;
            password = credential.secret;
        } else {
            FirebaseUser holder = FirebaseAuth.findByGoogleToken(credential.secret);
            if (holder != null && holder != this) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("Google account already in use"));
            }
            googleToken = credential.secret;
        }
        return Tasks.forResult(new AuthResult(this));
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (credential.email != null) {
            if (email == null || !email.equalsIgnoreCase(credential.email)) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("credential of another user: " + credential.email));
            }
            if (!password.equals(credential.secret)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("wrong password for " + email));
            }
        } else if (!credential.secret.equals(googleToken)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("Google account of another user"));
        }
        lastSignInMillis = android.os.SystemClock.elapsedRealtime();
        sessionEnded = false;
        return Tasks.forResult(null);
    }

    /** A sign-in counts as recent for 5 minutes of the phone's clock. */
    public Task<Void> updateEmail(String newEmail) {
        if (android.os.SystemClock.elapsedRealtime() - lastSignInMillis > RECENT_LOGIN_MILLIS) {
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException("last sign-in over 5 minutes ago"));
        }
        Exception refusal = FirebaseAuth.checkEmail(newEmail, this);
        if (refusal != null) {
            return Tasks.forException(refusal);
        }
        email = newEmail;
        emailVerified = false;
        return Tasks.forResult(null);
    }

    /**
     * Only logs the address and continue URL; unlike Firebase, no e-mail is sent.
     */
    public Task<Void> sendEmailVerification(ActionCodeSettings actionCodeSettings) {
        Log.i(FirebaseAuth.TAG, "verification e-mail to " + email + ", continue url " + actionCodeSettings.url);
        return Tasks.forResult(null);
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
