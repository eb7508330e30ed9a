// Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase.java): a location plus an optional
// orderByChild / equalTo filter; value listeners on it see only the matching children, in that order.
package com.google.firebase.database;

import java.util.List;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final List<String> orderBy; // child path the children are ordered by; null: key order
    final boolean hasEqualTo;
    final Object equalTo;

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy, boolean hasEqualTo, Object equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.hasEqualTo = hasEqualTo;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, FirebaseDatabase.split(path), hasEqualTo, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, true, value);
    }

    /** Calls the listener now and after every change of what this query matches; returns the listener. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener);
        return listener;
    }

    /** Calls the listener once, now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(getRef(), db.read(this)));
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    boolean isDefault() {
        return orderBy == null && !hasEqualTo;
    }

    boolean sameSpec(Query other) {
        return Objects.equals(orderBy, other.orderBy) && hasEqualTo == other.hasEqualTo
                && Objects.equals(equalTo, other.equalTo);
    }
}
