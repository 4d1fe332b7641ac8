package com.zalvitia.isyblock.data.provider;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalvitia.isyblock.background.utils.CallbackListener;
import com.zalvitia.isyblock.data.pojo_and_managers.UserFBase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Reads and writes app data in the Firebase Realtime Database. Users live under "users/<id>" and
 * settings under "settings".
 */
public class FirebaseDBHelper {

    //keys for database
    private static final String USER_KEY = "users";
    public static final String SETTINGS_KEY = "settings";

    //database connector
    private DatabaseReference mDatabase;

    public FirebaseDBHelper(Context mContext) {
        // init firebase connectors
        FirebaseApp.initializeApp(mContext);
        mDatabase = FirebaseDatabase.getInstance().getReference();
    } // end constructor

    /**
     * This is get settings from cloud for app.
     * @param listener     this is observer.
     */
    public void getAppSettings(final CallbackListener listener) {
        mDatabase.child(SETTINGS_KEY)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * This is get one user information from cloud to know are there already created or not.
     * @param id           user id.
     * @param listener     this is observer.
     */
    public void getUser(String id, final CallbackListener listener) {
        mDatabase.child(USER_KEY)
                .child(id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // For an id with no stored node the snapshot value is null, so the
                        // listener receives null. That is how an absent user shows up.
                        listener.call(dataSnapshot.getValue(UserFBase.class));
                    }

                    // A cancelled read, for example on denied access, never reaches the listener.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // pass
                    }
                });
    }

    /**
     * This is only create empty object with id and save to database.
     * @param id           user id.
     */
    public void addNewUser(String id) {
        UserFBase newUser = new UserFBase("", id);
        // setValue replaces the whole node, so calling this for an existing id wipes its stored
        // fields.
        mDatabase.child(USER_KEY).child(id).setValue(newUser);
    }

    /**
     * This is update object in cloud.
     * @param id           user id.
     * @param user         new object.
     */
    public void updateUser(String id, UserFBase user) {
        // This is the same whole-node replacement: fields not set in user are removed from the
        // cloud copy.
        mDatabase.child(USER_KEY).child(id).setValue(user);
    }

}
