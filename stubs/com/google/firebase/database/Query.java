/* Stand-in for the Firebase Realtime Database client's Query: reads a path of FirebaseDatabase's in-memory tree. */
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Called with the value now, then again on every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(path, listener);
        return listener;
    }

    /** Called once, with the value now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.dispatch(path, listener);
    }
}
