package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database listener, because the Firebase SDK is not served here.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
