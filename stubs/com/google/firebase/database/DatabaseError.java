package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseError, written from the app's calls (a type
 * only).
 */
public class DatabaseError {
}
