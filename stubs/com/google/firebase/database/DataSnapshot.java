// Stand-in for Firebase's DataSnapshot (com.google.firebase.database): the value of a node at one
// moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    // The children in key order; none for a leaf.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    // String, Boolean, Long, Double or a Map of children; null when the node is absent.
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    // The value bound to a type: a bean gets its properties from the node's children.
    public <T> T getValue(Class<T> type) {
        return value == null ? null : FirebaseDatabase.READER.convertValue(value, type);
    }
}
