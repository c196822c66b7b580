// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by Maven Central):
// an in-memory store of this process, with the members the coaching FirebaseManager calls.
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** The same path always gives the same document. */
    public DocumentReference document(String documentPath) {
        synchronized (firestore.documents) {
            return firestore.documents.computeIfAbsent(path + "/" + documentPath, DocumentReference::new);
        }
    }
}
