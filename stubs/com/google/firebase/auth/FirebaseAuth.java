package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth, because the Firebase SDK is not served here: a sign-in service that
 * keeps the accounts made in this process in memory. E-mail accounts need a well-formed address
 * and a password of 6+ characters; there is no Facebook server here, so one Facebook access token
 * stands for one account. Results are completed Tasks, so listeners run on the main looper.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> emailAccounts = new HashMap<>();
    private final Map<String, FirebaseUser> facebookAccounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * Creates the account and signs it in, with its e-mail not yet verified.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return failed("The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            return failed("The given password is invalid. [ Password should be at least 6 characters ]");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (emailAccounts.containsKey(key)) {
            return failed("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(newUid(), key, password);
        emailAccounts.put(key, user);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = email == null ? null : emailAccounts.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            return failed("There is no user record corresponding to this identifier.");
        }
        if (!user.hasPassword(password)) {
            return failed("The password is invalid or the user does not have a password.");
        }
        return signedIn(user);
    }

    /**
     * Signs in the account of the credential's token, making it on first use.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!FacebookAuthProvider.PROVIDER_ID.equals(credential.provider)
                || credential.token == null || credential.token.isEmpty()) {
            return failed("The supplied auth credential is malformed or has expired.");
        }
        FirebaseUser user = facebookAccounts.get(credential.token);
        if (user == null) {
            user = new FirebaseUser(newUid(), null, null);
            facebookAccounts.put(credential.token, user);
        }
        return signedIn(user);
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Stands for a click on the verification link: marks the account of this e-mail verified if a
     * link was sent to it. Only tests call this; no mail reaches anyone here.
     */
    public void markEmailVerified(String email) {
        FirebaseUser user = emailAccounts.get(email.toLowerCase(Locale.ROOT));
        if (user != null && user.verificationSent) {
            user.emailVerified = true;
        }
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    private static Task<AuthResult> failed(String message) {
        return Tasks.forException(new Exception(message));
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
