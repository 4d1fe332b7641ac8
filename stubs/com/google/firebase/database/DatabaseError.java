package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database error, because the Firebase SDK is not served here. The
 * stand-in database has no access rules or network, so it never cancels a read with one.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
