package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthCredential, because the Firebase SDK is not served here: the
 * provider and the token that provider issued, for FirebaseAuth.signInWithCredential.
 */
public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
