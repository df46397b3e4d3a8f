// Stand-in for Firebase's DatabaseError (com.google.firebase.database). The in-memory tree never
// fails a read, so nothing creates one yet.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
