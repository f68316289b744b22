package com.calrenor.sdk.helper;

import java.util.HashMap;

/**
 * Process-wide store for objects handed from one screen to the next. Values live only in memory,
 * so they are gone after a process restart.
 */
public class SessionStore {

    private static SessionStore instance;

    private final HashMap<String, Object> values = new HashMap<>();

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns null for a key never put or already removed.
     */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
