// Stand-in for Firebase Realtime Database's DatabaseReference (not the library's code). Callers use: child(String),
// setValue(Object) (null removes), onDisconnect().setValue(Object), addValueEventListener, removeEventListener.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    /** The in-memory database never disconnects, so these writes never run. */
    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(listener, path);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    public static class OnDisconnect {
        public void setValue(Object value) {
        }
    }
}
