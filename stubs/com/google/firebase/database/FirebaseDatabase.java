package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase, written from the app's calls. There
 * is no server here, so no data ever arrives.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * The root of the database.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
