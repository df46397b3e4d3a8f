// Stand-in for the Firebase sign-in service (com.google.firebase.auth.FirebaseAuth): nobody is
// signed in until a test signs a uid in with signInForTests.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // For tests: signs this uid in; null signs out.
    public static void signInForTests(String uid) {
        currentUser = uid == null ? null : new FirebaseUser(uid);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
