// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase.java): an unchanging view of
// the data at one location when a listener was called.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    /** String, Long, Double, Boolean, Map&lt;String, Object&gt;, List&lt;Object&gt; or null. */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    /** The data as an instance of type (fields filled by name, as Gson does); null if there is none. */
    public <T> T getValue(Class<T> type) {
        return ref.db.convert(node, type);
    }

    public DataSnapshot child(String path) {
        List<String> p = FirebaseDatabase.split(path);
        return new DataSnapshot(ref.child(path), FirebaseDatabase.childNode(node, p));
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }
}
