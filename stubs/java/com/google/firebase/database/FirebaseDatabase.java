// Stand-in for Firebase Realtime Database (not the library's code): values live in memory for the process, as a tree of
// maps, and value listeners are called on the main thread after each change. ".info/connected" is true.
// Callers use: getInstance(), getReference(), getReference(String).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /**
     * Data lives only in this process's memory and starts empty on each launch, unlike the real
     * database, which syncs it with a server.
     */
    private final Map<String, Object> root = new HashMap<>();
    private final Map<ValueEventListener, String> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Here the connected flag is fixed at true; the real one changes as the client connects and
     * disconnects.
     */
    private FirebaseDatabase() {
        Map<String, Object> info = new HashMap<>();
        info.put("connected", true);
        root.put(".info", info);
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    @SuppressWarnings("unchecked")
    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        List<String> keys = segments(path);
        Map<String, Object> node = root;
        for (int i = 0; i < keys.size() - 1; i++) {
            Object child = node.get(keys.get(i));
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(keys.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(keys.get(keys.size() - 1));
        } else {
            node.put(keys.get(keys.size() - 1), copy(value));
        }
        // Each write notifies listeners on overlapping paths even when the stored value is
        // unchanged; the real database raises events only when data changes.
        for (Map.Entry<ValueEventListener, String> entry : listeners.entrySet()) {
            String listened = entry.getValue();
            if (listened.equals(path) || path.startsWith(listened + "/") || listened.startsWith(path + "/") || listened.isEmpty()) {
                deliver(entry.getKey(), listened);
            }
        }
    }

    synchronized void addListener(final ValueEventListener listener, String path) {
        listeners.put(listener, path);
        deliver(listener, path);
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(final ValueEventListener listener, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isListening(listener)) {
                    listener.onDataChange(new DataSnapshot(read(path)));
                }
            }
        });
    }

    private synchronized boolean isListening(ValueEventListener listener) {
        return listeners.containsKey(listener);
    }

    private static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            result.put(entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }
}
