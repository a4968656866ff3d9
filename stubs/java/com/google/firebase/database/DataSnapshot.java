// Stand-in for Firebase Realtime Database's DataSnapshot (not the library's code). Callers use: getValue(Class).
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
