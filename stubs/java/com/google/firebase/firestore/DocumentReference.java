// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by Maven Central):
// an in-memory store of this process, with the members the coaching FirebaseManager calls. Where a
// Firestore backend is set (FirebaseFirestore.backend(): the server stand-in's /firestore), the
// documents are kept in step with it: writes go to it, and while a document has listeners its
// backend copy is read every half second, so that a change made elsewhere (the coach's side) reaches
// the listeners as Firestore's own live updates would.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DocumentReference {
    /** One thread for all backend traffic, so that writes and reads reach the backend in order. */
    private static final ScheduledExecutorService BACKEND = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "firestore-backend");
        t.setDaemon(true);
        return t;
    });

    private final String path;
    private final Map<String, Object> data = new HashMap<>();
    private final List<EventListener<DocumentSnapshot>> listeners = new ArrayList<>();
    private ScheduledFuture<?> watch;
    private int version;                // local writes; a backend read started before one is stale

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
        version++;
        deliverAll();
        String backend = FirebaseFirestore.backend();
        if (backend != null) {
            String body = new Gson().toJson(fields);
            BACKEND.execute(() -> call(backend, "POST", options.merge, body));
        }
    }

    /** Like Firestore, the current state is delivered first, then every change, on the main thread. */
    public synchronized ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        listeners.add(listener);
        String backend = FirebaseFirestore.backend();
        if (backend == null || delivered) deliver(listener);
        if (backend != null && watch == null) watch = BACKEND.scheduleWithFixedDelay(() -> refresh(backend), 0, 500, TimeUnit.MILLISECONDS);
        return () -> {
            synchronized (DocumentReference.this) {
                listeners.remove(listener);
                if (listeners.isEmpty() && watch != null) {
                    watch.cancel(false);
                    watch = null;
                }
            }
        };
    }

    /** Reads the backend's copy; a change (or the first read of a listener) reaches the listeners. */
    private void refresh(String backend) {
        int before;
        synchronized (this) {
            before = version;
        }
        String reply = call(backend, "GET", false, null);
        if (reply == null) return;
        JsonObject fields = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
        Map<String, Object> remote = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            JsonElement v = e.getValue();
            remote.put(e.getKey(), v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsLong() : v.getAsString());
        }
        synchronized (this) {
            if (before != version) return;
            boolean first = !delivered;
            if (!first && remote.equals(data)) return;
            delivered = true;
            data.clear();
            data.putAll(remote);
            deliverAll();
        }
    }

    private boolean delivered;

    private String call(String backend, String method, boolean merge, String body) {
        try {
            String url = backend + "?path=" + URLEncoder.encode(path, "UTF-8") + (merge ? "&merge=true" : "");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[1024];
                for (int n; (n = in.read(buf)) > 0; ) sb.append(buf, 0, n);
                return sb.toString();
            }
        } catch (Exception e) {
            // Offline: the listeners keep the local copy, as Firestore's cache does.
            return null;
        }
    }

    private void deliverAll() {
        delivered = true;
        for (EventListener<DocumentSnapshot> listener : new ArrayList<>(listeners)) deliver(listener);
    }

    private void deliver(EventListener<DocumentSnapshot> listener) {
        DocumentSnapshot snapshot = new DocumentSnapshot(new HashMap<>(data));
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (DocumentReference.this) {
                if (!listeners.contains(listener)) return;
            }
            listener.onEvent(snapshot, null);
        });
    }
}
