// Stand-in for Firebase Realtime Database's DatabaseError (not the library's code). Callers only receive it in
// ValueEventListener.onCancelled, which the in-memory database never calls.
package com.google.firebase.database;

public class DatabaseError {
}
