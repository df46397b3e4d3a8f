// Stand-in for Firebase's UploadTask (com.google.firebase.storage): only its TaskSnapshot, the
// result of a finished upload.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
