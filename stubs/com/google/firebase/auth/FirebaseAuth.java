package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication, which no registry here serves. Accounts live in memory for
 * the life of the process; e-mails that would be sent go to the device log under the tag
 * "FirebaseAuth". Tasks are completed ones from play-services-tasks, so listeners run on the main
 * looper.
 */
public class FirebaseAuth {
    static final String TAG = "FirebaseAuth";
    static final List<FirebaseUser> USERS = new ArrayList<>();
    /** The addresses password-reset e-mails went to, oldest first (the mail a user would find). */
    public static final List<String> PASSWORD_RESETS_SENT = new ArrayList<>();
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private final List<AuthStateListener> authStateListeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** What opening the link of a verification e-mail does: the account's e-mail counts as verified. */
    public static void markEmailVerified(String email) {
        FirebaseUser user = findByEmail(email);
        if (user != null) {
            user.emailVerified = true;
            Log.i(TAG, "e-mail verified: " + email);
        }
    }

    /**
     * What finishing a password reset from its e-mail (or a change on another device) does: the new
     * password holds, and the session signed in before ends, so its ID token no longer refreshes.
     */
    public static void changePassword(String email, String newPassword) {
        FirebaseUser user = findByEmail(email);
        if (user != null) {
            user.password = newPassword;
            user.sessionEnded = true;
            Log.i(TAG, "password changed: " + email);
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser != null ? currentUser.getUid() : null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Exception refusal = checkEmailAccount(email, password, null);
        if (refusal != null) {
            return Tasks.forException(refusal);
        }
        FirebaseUser user = newUser();
        user.email = email;
        user.password = password;
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("no account for " + email));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("wrong password for " + email));
        }
        return signIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.email != null) {
            return signInWithEmailAndPassword(credential.email, credential.secret);
        }
        FirebaseUser user = findByGoogleToken(credential.secret);
        if (user == null) {
            user = newUser();
            user.googleToken = credential.secret;
        }
        return signIn(user);
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(newUser());
    }

    public Task<Void> sendPasswordResetEmail(String email, ActionCodeSettings actionCodeSettings) {
        if (findByEmail(email) == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("no account for " + email));
        }
        Log.i(TAG, "password reset e-mail to " + email + ", continue url " + actionCodeSettings.url);
        PASSWORD_RESETS_SENT.add(email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
        notifyAuthStateListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        authStateListeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        authStateListeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        user.lastSignInMillis = android.os.SystemClock.elapsedRealtime();
        user.sessionEnded = false;
        currentUser = user;
        notifyAuthStateListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    private void notifyAuthStateListeners() {
        for (final AuthStateListener listener : new ArrayList<>(authStateListeners)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }

    private static FirebaseUser newUser() {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        USERS.add(user);
        return user;
    }

    static FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : USERS) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    static FirebaseUser findByGoogleToken(String googleToken) {
        for (FirebaseUser user : USERS) {
            if (user.googleToken != null && user.googleToken.equals(googleToken)) {
                return user;
            }
        }
        return null;
    }

    /** The refusal that giving {@code owner} (null: a new account) this e-mail and password meets, or null. */
    static Exception checkEmailAccount(String email, String password, FirebaseUser owner) {
        Exception refusal = checkEmail(email, owner);
        if (refusal == null && (password == null || password.length() < 6)) {
            refusal = new FirebaseAuthWeakPasswordException("password shorter than 6 characters");
        }
        return refusal;
    }

    static Exception checkEmail(String email, FirebaseUser owner) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new FirebaseAuthInvalidCredentialsException("badly formatted e-mail address: " + email);
        }
        FirebaseUser holder = findByEmail(email);
        if (holder != null && holder != owner) {
            return new FirebaseAuthUserCollisionException("e-mail address already in use: " + email);
        }
        return null;
    }
}
