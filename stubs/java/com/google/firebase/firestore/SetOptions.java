// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by Maven Central):
// an in-memory store of this process, with the members the coaching FirebaseManager calls.
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
