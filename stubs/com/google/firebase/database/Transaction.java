// Stand-in for Firebase's Transaction (com.google.firebase.database): a handler that computes a
// node's new value, and its result.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    // Stores the handler's data as the node's new value.
    public static Result success(MutableData data) {
        return new Result(data);
    }
}
