// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by Maven Central):
// an in-memory store of this process, with the members the coaching FirebaseManager calls.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final String path;
    private final Map<String, Object> data = new HashMap<>();
    private final List<EventListener<DocumentSnapshot>> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DocumentReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Without SetOptions.merge() the fields replace the document's; listeners hear the result. */
    public synchronized void set(Map<String, Object> fields, SetOptions options) {
        if (!options.merge) data.clear();
        data.putAll(fields);
        for (EventListener<DocumentSnapshot> listener : new ArrayList<>(listeners)) deliver(listener);
    }

    /** Like Firestore, the current state is delivered first, then every change, on the main thread. */
    public synchronized ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        listeners.add(listener);
        deliver(listener);
        return () -> {
            synchronized (DocumentReference.this) {
                listeners.remove(listener);
            }
        };
    }

    private void deliver(EventListener<DocumentSnapshot> listener) {
        DocumentSnapshot snapshot = new DocumentSnapshot(new HashMap<>(data));
        mainHandler.post(() -> {
            synchronized (DocumentReference.this) {
                if (!listeners.contains(listener)) return;
            }
            listener.onEvent(snapshot, null);
        });
    }
}
