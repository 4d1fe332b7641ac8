package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp, because the Firebase SDK is not served here: initializeApp
 * keeps one app for the process, so repeated calls are harmless.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
