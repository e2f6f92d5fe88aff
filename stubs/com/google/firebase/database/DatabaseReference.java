/* Stand-in for the Firebase Realtime Database client's DatabaseReference: a path of FirebaseDatabase's in-memory tree. */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Stores the value at this path; null removes it. */
    public void setValue(Object value) {
        database.set(path, value);
    }
}
