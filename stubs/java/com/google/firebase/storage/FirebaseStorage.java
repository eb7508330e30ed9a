// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry serves.
// Files go to the stub server: PUT <BuildConfig.SERVICES_URL>storage/<path> stores the bytes, and the
// download URL is that same address, where the server gives them back.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
