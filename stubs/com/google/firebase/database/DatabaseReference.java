package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference, written from the app's calls: a
 * path in a database that, with no server, never sends any data, so its listeners are never
 * called.
 */
public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return listener;
    }
}
