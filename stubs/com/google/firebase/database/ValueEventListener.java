package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's ValueEventListener, written from the app's calls.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
