/*
 * Plain user record with public username and email fields for Firebase Realtime Database; unknown
 * properties in stored data are ignored when reading.
 */
package com.zalvitia.isyblock.background.utils;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class UserDB {

    public String username;
    public String email;

    public UserDB() {
        // Default constructor required for calls to DataSnapshot.getValue(UserDB.class)
    }

    public UserDB(String username, String email) {
        this.username = username;
        this.email = email;
    }

}
