// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase.java): a path in the
// process-wide tree. Writes apply at once and return an already successful Task (play-services-tasks).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.concat(path, FirebaseDatabase.split(pathString)));
    }

    /** A child with a new unique key; keys made later sort after earlier ones. Nothing is written. */
    public DatabaseReference push() {
        return new DatabaseReference(db, FirebaseDatabase.concat(path, Collections.singletonList(FirebaseDatabase.nextPushKey())));
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the data here: a String, Number, Boolean, Map, List or an object (stored as its fields); null removes. */
    public Task<Void> setValue(Object value) {
        return db.write(path, value);
    }

    public Task<Void> removeValue() {
        return db.write(path, null);
    }

    /** Data is always local here: nothing to do. */
    public void keepSynced(boolean keepSynced) {
    }
}
