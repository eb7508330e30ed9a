// Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase.java); the in-memory tree
// never reports one, so the class only exists for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
