package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FacebookAuthProvider, because the Firebase SDK is not served here:
 * wraps a Facebook access token into a credential.
 */
public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
