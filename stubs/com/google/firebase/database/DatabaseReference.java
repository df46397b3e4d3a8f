// Stand-in for Firebase's DatabaseReference (com.google.firebase.database): a path in the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    // A child path; "a/b" goes two levels down.
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // Replaces the node: a map or bean becomes its children, null removes it.
    public void setValue(Object value) {
        database.set(path, value);
    }

    // Called with the current value now and again after every change at or below this node.
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    // Stops the calls to a listener added at this node.
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    // Runs the handler on the current value at once and stores what it returns; onComplete follows
    // on the main looper.
    public void runTransaction(final Transaction.Handler handler) {
        final DataSnapshot snapshot;
        synchronized (database) {
            Transaction.Result result = handler.doTransaction(new MutableData(database.get(path)));
            database.set(path, result.data.getValue());
            snapshot = new DataSnapshot(this, database.get(path));
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, true, snapshot);
            }
        });
    }

    // The node's address: http://localhost/<key>/<key>...
    @Override
    public String toString() {
        StringBuilder url = new StringBuilder("http://localhost");
        try {
            for (String key : path) {
                url.append('/').append(URLEncoder.encode(key, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
