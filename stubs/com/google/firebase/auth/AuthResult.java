package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthResult, because the Firebase SDK is not served here: the
 * result of a successful sign-in; the signed-in user is FirebaseAuth.getCurrentUser().
 */
public interface AuthResult {
}
