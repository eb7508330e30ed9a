// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid with getToken()), which no registry
// serves: the device's push token, made once (a random id) and the same for the rest of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = "token-" + UUID.randomUUID();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** This device's token for push messages. */
    public String getToken() {
        return token;
    }
}
