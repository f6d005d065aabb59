package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, which no registry here serves: it keeps the events that the
 * app logs instead of sending them, and getLoggedEvents lists them.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Keeps the event instead of sending it, and checks no name.
        events.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
