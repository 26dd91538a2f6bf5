// Stand-in for Firebase's DatabaseError, for this app's build.
// The app only receives it in onCancelled; the in-memory database never cancels a listener,
// so nothing creates one.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
