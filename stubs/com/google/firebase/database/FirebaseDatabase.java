// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): one in-memory
// JSON tree in this process. Maps hold the children, in key order; leaves are String, Boolean, Long
// (every whole number) or Double. Listeners are called on the main looper.
// The tree may start from a JSON file named by the system property firebase.database.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    public static final String JSON_PROPERTY = "firebase.database.json";

    // binds stored maps to beans: public fields, setters and private fields; unknown keys ignored
    static final ObjectMapper READER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    // turns beans given to setValue into maps of their properties
    private static final ObjectMapper WRITER = new ObjectMapper();

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object last;

        Registration(List<String> path, ValueEventListener listener, Object last) {
            this.path = path;
            this.listener = listener;
            this.last = last;
        }
    }

    private FirebaseDatabase() {
        String json = System.getProperty(JSON_PROPERTY);
        if (json != null && !json.isEmpty()) {
            try {
                root = normalize(READER.readValue(new File(json), Object.class));
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read " + json, e);
            }
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    // For tests: drops the tree and every listener; the next getInstance() starts again (from the
    // JSON file, when the property names one).
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // Replaces the node at path (null removes it) and tells the listeners whose value changed.
    synchronized void set(List<String> path, Object value) {
        root = with(root, path, 0, normalize(value));
        for (Registration registration : registrations) {
            Object now = get(registration.path);
            if (!Objects.equals(now, registration.last)) {
                registration.last = now;
                post(registration, now);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, get(path));
        if (!once) {
            registrations.add(registration);
        }
        post(registration, registration.last);
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener && registration.path.equals(path));
    }

    private void post(final Registration registration, final Object value) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, registration.path), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    // A copy of node with the value at path[i..] replaced; maps along the way are copied, never
    // changed, so snapshots keep the values they were given.
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // The stored form of a value: whole numbers as Long, lists and beans as maps, empty maps as null.
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Collection) {
            Map<String, Object> map = new HashMap<>();
            int index = 0;
            for (Object item : (Collection<?>) value) {
                map.put(String.valueOf(index++), item);
            }
            return normalize(map);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return normalize(WRITER.convertValue(value, Map.class));
    }

    // A changeable copy of a stored value, as getValue() hands it out.
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }
}
