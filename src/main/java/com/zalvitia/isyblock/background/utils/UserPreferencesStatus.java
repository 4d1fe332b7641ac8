package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Single store of user status values kept in the default shared preferences.
 */
public class UserPreferencesStatus {

    private static UserPreferencesStatus instance;
    private Context application;

    private SharedPreferences sharedPreferences;
    private int facebookCounter;

    private UserPreferencesStatus(Context context) {
        application = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        reInitStatus();
    }

    public static synchronized UserPreferencesStatus getInstance(Context context) {
        // One instance per application.
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new UserPreferencesStatus(application);
        }
        return instance;
    }

    /**
     * Number of MainActivity starts since the Facebook dialog was last shown.
     */
    public int getFacebookCounter() {
        return facebookCounter;
    }

    public void setFacebookCounter(int facebookCounter) {
        this.facebookCounter = facebookCounter;
        sharedPreferences.edit().putInt(Const.SHARED_FACEBOOK_COUNTER, facebookCounter).apply();
    }

    /**
     * Reads the stored values again.
     */
    public void reInitStatus() {
        facebookCounter = sharedPreferences.getInt(Const.SHARED_FACEBOOK_COUNTER, 0);
    }
}
