package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's use events to Firebase Analytics as select-content events. Keeps the
 * application context, so any context (receivers too) may get it.
 */
public class FirebaseHelperManager {

    private static FirebaseHelperManager instance;

    private FirebaseAnalytics firebaseAnalytics;

    private FirebaseHelperManager(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized FirebaseHelperManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseHelperManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param id       event id ("1".."30").
     * @param name     what was used, e.g. "block_call".
     * @param category group of the event, e.g. "action_block".
     */
    public void send(String id, String name, String category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        L.print(this, "analytics " + id + " " + name + " " + category);
    }
}
