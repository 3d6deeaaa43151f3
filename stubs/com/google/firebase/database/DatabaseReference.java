/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): reads the data file, walks the
 * slash-separated path and answers on the main thread, as Firebase does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A path segment under a JSON array finds nothing here, unlike Firebase, where array elements have
 * index keys; read or parse failures come to onCancelled.
 */
public class DatabaseReference {
    private final String mPath;

    DatabaseReference(String path) {
        mPath = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        try {
            String file = System.getProperty("firebase.database.file", "stubs/firebase-database.json");
            Object node = new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue();
            String key = null;
            for (String segment : mPath.split("/")) {
                if (!segment.isEmpty()) {
                    key = segment;
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(segment) : null;
                }
            }
            final DataSnapshot snapshot = new DataSnapshot(key, node);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        } catch (IOException | JSONException e) {
            final DatabaseError error = DatabaseError.fromException(e);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
        }
    }
}
