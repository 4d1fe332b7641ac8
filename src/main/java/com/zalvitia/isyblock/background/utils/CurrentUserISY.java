package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The signed-in user kept in the default shared preferences. Setters only collect the values;
 * applyChanged stores them, and the editor can be used again after it.
 */
public class CurrentUserISY {

    private static CurrentUserISY instance;
    private Context application;

    private SharedPreferences.Editor editor;

    private CurrentUserISY(Context context) {
        application = context;
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public static synchronized CurrentUserISY getInstance(Context context) {
        // One instance per application.
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new CurrentUserISY(application);
        }
        return instance;
    }

    public void setLoginned() {
        editor.putBoolean(Const.PREFERENCE_LOGGED, true);
        editor.putBoolean(Const.PREFERENCE_IS_LOGIN, true);
    }

    /**
     * Same key and file as BackupPresenter.updateUserSubs.
     */
    public void setDateSubs(String date) {
        editor.putString(Const.PREFERENCE_SUBS_DATE, date);
    }

    public void setToken(String token) {
        editor.putString(Const.PREFERENCE_USER_TOKEN, token);
    }

    public void setName(String name) {
        editor.putString(Const.PREFERENCE_USER_NAME, name);
    }

    /**
     * Forgets the signed-in user: login flags off, token and name removed.
     */
    public void setLoggedOut() {
        editor.putBoolean(Const.PREFERENCE_LOGGED, false);
        editor.putBoolean(Const.PREFERENCE_IS_LOGIN, false);
        editor.remove(Const.PREFERENCE_USER_TOKEN);
        editor.remove(Const.PREFERENCE_USER_NAME);
    }

    public void applyChanged() {
        editor.apply();
    }
}
