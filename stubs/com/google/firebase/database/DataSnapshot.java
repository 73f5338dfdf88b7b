package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot, written from the app's calls. With no
 * server no snapshot is ever made.
 */
public abstract class DataSnapshot {

    public abstract long getChildrenCount();
}
