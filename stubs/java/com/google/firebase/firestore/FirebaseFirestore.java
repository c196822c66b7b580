// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by Maven Central):
// an in-memory store of this process, with the members the coaching FirebaseManager calls.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    final Map<String, DocumentReference> documents = new HashMap<>();

    /**
     * The Firestore backend the documents are kept in step with: the system property firestore.url, else the
     * server stand-in's /firestore beside the app's server (shp.baseUrl); none without either.
     */
    static String backend() {
        String url = System.getProperty("firestore.url");
        if (url != null) return url;
        String base = System.getProperty("shp.baseUrl");
        return base == null ? null : base + "/firestore";
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
