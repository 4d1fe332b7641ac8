package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Single store of user status values kept in the default shared preferences.
 */
public class UserPreferencesStatus {

    private static UserPreferencesStatus instance;

    private SharedPreferences sharedPreferences;
    private int facebookCounter;

    private UserPreferencesStatus(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        reInitStatus();
    }

    public static synchronized UserPreferencesStatus getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferencesStatus(context.getApplicationContext());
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
