// Stand-in for Firebase Realtime Database's ValueEventListener (not the library's code). Callers implement: onDataChange, onCancelled.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
