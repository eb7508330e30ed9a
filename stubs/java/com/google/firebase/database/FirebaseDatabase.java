// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry serves.
// One in-memory data tree per process, shared by every reference; no server. The tree holds plain values:
// maps (children in Firebase key order), String, Long, Double, Boolean. Objects given to setValue are stored
// as the map tree of their fields (through Gson, so keys are field names / @SerializedName). Value listeners
// are called synchronously when added and after every write that changes the data they watch.
// clearInstanceForTest() (stand-in only) drops the tree and all listeners so each test starts clean.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** Stand-in only: forget the data tree and every listener (the next getInstance() starts empty). */
    public static synchronized void clearInstanceForTest() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // ---- the tree ----

    /** Children order: keys that are 32-bit integers first (by value), then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIntKey(a), ib = asIntKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer asIntKey(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private final Gson gson = new Gson();
    private Object root; // never changed in place: a write copies the maps along its path
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches(".*[.#$\\[\\]].*")) {
                // In this stub, a path containing '.', '#', '$', '[' or ']' throws
                // IllegalArgumentException. The Realtime Database client throws DatabaseException
                // for such a path.
                throw new IllegalArgumentException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            out.add(s);
        }
        return out;
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    static Object childNode(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        }
        Object sub = put(copy.get(path.get(i)), path, i + 1, value);
        if (sub == null) copy.remove(path.get(i));
        else copy.put(path.get(i), sub);
        return copy.isEmpty() ? null : copy;
    }

    Task<Void> write(List<String> path, Object value) {
        Object tree = value == null ? null : fromJson(gson.toJsonTree(value));
        synchronized (this) {
            root = put(root, path, 0, tree);
        }
        changed(path);
        return Tasks.forResult(null);
    }

    // ---- queries and listeners ----

    synchronized Object read(Query q) {
        Object node = childNode(root, q.path);
        if (q.orderBy == null && !q.hasEqualTo) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object v = q.orderBy == null ? e.getValue() : childNode(e.getValue(), q.orderBy);
            if (q.hasEqualTo && compareValues(v, q.equalTo) != 0) continue;
            entries.add(new java.util.AbstractMap.SimpleEntry<>((String) e.getKey(), e.getValue()));
        }
        final List<String> by = q.orderBy;
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() { // stable: ties stay in key order
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return compareValues(by == null ? a.getValue() : childNode(a.getValue(), by),
                        by == null ? b.getValue() : childNode(b.getValue(), by));
            }
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    void addListener(Query q, ValueEventListener listener) {
        Registration r = new Registration(q, listener);
        registrations.add(r); // registered first, so the listener may remove itself from its first call
        r.last = read(q);
        listener.onDataChange(new DataSnapshot(q.getRef(), r.last));
    }

    void removeListener(Query q, ValueEventListener listener) {
        for (Registration r : registrations) {
            // removing through a plain reference removes the listener from every query at that path
            if (r.listener == listener && r.query.path.equals(q.path) && (q.isDefault() || q.sameSpec(r.query))) {
                registrations.remove(r);
            }
        }
    }

    private void changed(List<String> path) {
        for (Registration r : registrations) {
            List<String> p = r.query.path;
            boolean related = p.size() <= path.size() ? path.subList(0, p.size()).equals(p)
                    : p.subList(0, path.size()).equals(path);
            if (!related) continue;
            Object now = read(r.query);
            if (Objects.equals(now, r.last)) continue;
            r.last = now;
            if (registrations.contains(r)) r.listener.onDataChange(new DataSnapshot(r.query.getRef(), now));
        }
    }

    // ---- conversions ----

    private static Object fromJson(JsonElement e) {
        if (e == null || e instanceof JsonNull) return null;
        if (e instanceof JsonPrimitive) {
            JsonPrimitive p = (JsonPrimitive) e;
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal d = new BigDecimal(p.getAsNumber().toString());
            try {
                return d.longValueExact();
            } catch (ArithmeticException notLong) {
                return d.doubleValue();
            }
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (e instanceof JsonArray) {
            JsonArray a = (JsonArray) e;
            for (int i = 0; i < a.size(); i++) {
                Object v = fromJson(a.get(i));
                if (v != null) map.put(String.valueOf(i), v);
            }
        } else {
            for (Map.Entry<String, JsonElement> c : ((JsonObject) e).entrySet()) {
                Object v = fromJson(c.getValue());
                if (v != null) map.put(c.getKey(), v);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** A map whose keys are exactly 0..n-1 reads back as a list (as Firebase does). */
    private static boolean isArray(Map<?, ?> m) {
        // This stub reads a map back as a list only when its keys are exactly 0..n-1. The Android
        // client also returns a list when every key is an integer and the largest key is less than
        // twice the number of keys, filling the gaps with null. A map with keys 0 and 2 is a list
        // there and stays a map here.
        int i = 0;
        for (Object k : m.keySet()) {
            if (!String.valueOf(i++).equals(k)) return false;
        }
        return true;
    }

    static JsonElement toJson(Object node) {
        if (node == null) return JsonNull.INSTANCE;
        if (node instanceof Boolean) return new JsonPrimitive((Boolean) node);
        if (node instanceof Number) return new JsonPrimitive((Number) node);
        if (node instanceof String) return new JsonPrimitive((String) node);
        Map<?, ?> m = (Map<?, ?>) node;
        if (isArray(m)) {
            JsonArray a = new JsonArray();
            for (Object v : m.values()) a.add(toJson(v));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<?, ?> e : m.entrySet()) o.add((String) e.getKey(), toJson(e.getValue()));
        return o;
    }

    /** A copy of a node the caller may keep and change: Map, List, String, Long, Double or Boolean. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        if (isArray(m)) {
            List<Object> list = new ArrayList<>();
            for (Object v : m.values()) list.add(toPlain(v));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    <T> T convert(Object node, Class<T> type) {
        if (node == null) return null;
        Object plain = toPlain(node);
        if (type.isInstance(plain)) return type.cast(plain);
        // In this stub, Gson fills the object's fields by name, including private fields, and
        // needs no constructor. The Firebase client maps through public fields and getters and
        // setters, and throws DatabaseException for a class that has no no-argument constructor.
        return gson.fromJson(toJson(node), type);
    }

    // ---- push keys: 8 characters of time in ms, then 12 random ones; ordered by time, unique ----

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    static synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = RANDOM.nextInt(64);
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }
}
