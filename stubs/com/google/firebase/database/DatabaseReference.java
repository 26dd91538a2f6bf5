// Stand-in for Firebase's DatabaseReference, for this app's build.
// A path into the in-memory tree kept by FirebaseDatabase; reads, writes and listeners go there.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    // pathString may hold several segments separated by "/".
    public DatabaseReference child(String pathString) {
        StringBuilder joined = new StringBuilder();
        for (String part : FirebaseDatabase.segments(path + "/" + pathString)) {
            joined.append(joined.length() == 0 ? "" : "/").append(part);
        }
        return new DatabaseReference(database, joined.toString());
    }

    // A child with a new unique key; keys sort in creation order.
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    // The last path segment, or null for the root.
    public String getKey() {
        return FirebaseDatabase.lastSegment(path);
    }

    // null removes the value; beans are stored as maps of their getter properties.
    public void setValue(Object value) {
        database.write(path, value);
    }

    // Delivers the existing children in key order, then every child added later.
    public void addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
    }

    // Stops the child listener's callbacks for this path.
    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }

    // Delivers one snapshot of the current value.
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }
}
