/* Stand-in for the Firebase Realtime Database client's DataSnapshot: a copy of a value of FirebaseDatabase's tree. */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A String, Boolean or number as stored, a Map for a node, a List for a node keyed 0 to n-1. */
    public Object getValue() {
        return value;
    }
}
