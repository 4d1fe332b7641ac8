package com.zalvitia.isyblock.background.utils;

import android.app.Activity;
import android.content.Intent;

import com.zalvitia.isyblock.ui.activities.LoginActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the user out of the app's account and opens the login screen in place of the current one.
 */
public class LoginPresenter {

    private Activity activity;

    public LoginPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Signs out of Firebase and Facebook and forgets the local user. Facebook is left alone while
     * its SDK is not initialised, as no Facebook login can have happened then.
     */
    public void logOut() {
        FirebaseAuth.getInstance().signOut();
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        CurrentUserISY currentUserISY = CurrentUserISY.getInstance(activity);
        currentUserISY.setLoggedOut();
        currentUserISY.applyChanged();
        L.print(this, "logged out");
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
