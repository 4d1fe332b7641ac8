package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth's FirebaseUser, because the Firebase SDK is not served here: one
 * account kept by the FirebaseAuth stand-in. The verification mail is only logged; its link is
 * FirebaseAuth.markEmailVerified.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String password;
    boolean emailVerified;
    boolean verificationSent;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Neither an e-mail account nor a Facebook token here carries a profile name, so this is null.
     */
    public String getDisplayName() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        if (email == null) {
            return Tasks.forException(new Exception("The user has no email address."));
        }
        verificationSent = true;
        Log.i("FirebaseAuth", "verification link sent to " + email);
        return Tasks.forResult(null);
    }

    boolean hasPassword(String password) {
        return this.password != null && this.password.equals(password);
    }
}
