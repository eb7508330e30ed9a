// Stand-in for Firebase Realtime Database's ValueEventListener (see FirebaseDatabase.java).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called by the stand-in: the local tree cannot refuse a read. */
    void onCancelled(DatabaseError error);
}
