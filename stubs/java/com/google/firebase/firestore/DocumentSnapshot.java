// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by Maven Central):
// an in-memory store of this process, with the members the coaching FirebaseManager calls.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /** null when the field is missing or not a number. */
    public Long getLong(String field) {
        Object value = data.get(field);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
