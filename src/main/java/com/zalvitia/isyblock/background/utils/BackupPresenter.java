/*
 * Keeps the local user profile in step with a Firebase database record keyed by the signed-in
 * user's uid. getUserFromServer reads that record and copies its subscription date into the
 * CurrentUserISY store. addUser creates a record and seeds the local store. updateUserSubs writes
 * a new date to local preferences and, when someone is signed in, to the server.
 */
package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalvitia.isyblock.data.pojo_and_managers.UserFBase;
import com.zalvitia.isyblock.data.provider.FirebaseDBHelper;
import com.google.firebase.auth.FirebaseAuth;

public class BackupPresenter {

    private FirebaseDBHelper firebaseDBHelper;
    private Context activity;

    public BackupPresenter(Context activity) {
        this.activity = activity;
        firebaseDBHelper = new FirebaseDBHelper(activity);
    }

    /**
     * The caller's callback receives null. The loaded user reaches the caller only through
     * CurrentUserISY, which is saved before the callback fires. The result object is cast to
     * UserFBase.
     */
    public void getUserFromServer(final CallbackListener callbackListener) {
        firebaseDBHelper.getUser(FirebaseAuth.getInstance().getUid(), new CallbackListener() {
            @Override
            public void call(Object object) {
                L.print(this, "user is - " + object);
                CurrentUserISY currentUserISY = CurrentUserISY.getInstance(activity);
                currentUserISY.setDateSubs(((UserFBase)object).subsDate);
                currentUserISY.setLoginned();
                currentUserISY.setToken(FirebaseAuth.getInstance().getUid());
                currentUserISY.applyChanged();
                callbackListener.call(null);
            }
        });
    }

    public void addUser(String email) {
        firebaseDBHelper.addNewUser(FirebaseAuth.getInstance().getUid());
        CurrentUserISY currentUserISY = CurrentUserISY.getInstance(activity);
        currentUserISY.setDateSubs("");
        currentUserISY.setLoginned();
        currentUserISY.setToken(FirebaseAuth.getInstance().getUid());
        currentUserISY.applyChanged();
        currentUserISY.setName(email);
        // A second applyChanged is needed so that the name, set after the first save, is stored
        // too.
        currentUserISY.applyChanged();
    }

    public void updateUserSubs(String date) {
        // commit writes synchronously, so the local date is stored even when no user is signed in
        // and the server update below is skipped.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("subs_date", date).commit();

        String currentUserUid = FirebaseAuth.getInstance().getUid();
        if (currentUserUid != null && !currentUserUid.equals("")) {
            UserFBase userFBase = new UserFBase(date, currentUserUid);
            firebaseDBHelper.updateUser(currentUserUid, userFBase);
        }
    }
}
