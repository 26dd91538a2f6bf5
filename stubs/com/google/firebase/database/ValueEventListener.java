// Stand-in for Firebase's ValueEventListener, for this app's build.
// Receives the value of a node; callbacks arrive on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
