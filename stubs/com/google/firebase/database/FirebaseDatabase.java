/*
 * Stand-in for the Firebase Realtime Database, a server that can't be reached here. A small working
 * replacement: it reads one JSON document from the file named by the system property
 * firebase.database.file (default stubs/firebase-database.json) and answers from it.
 */
package com.google.firebase.database;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The data is a local file already, so there is nothing more to keep offline. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
