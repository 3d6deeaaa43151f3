/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase).
 */
package com.google.firebase.database;

/**
 * No error code here, unlike Firebase's.
 */
public final class DatabaseError {
    private final String mMessage;

    private DatabaseError(String message) {
        mMessage = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(e.getMessage());
    }

    public String getMessage() {
        return mMessage;
    }
}
