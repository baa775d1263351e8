/*
 * Holds one string-to-string map inside a lazily created single instance, so every caller of
 * getInstance shares the same entries. clear logs a tag before emptying the map.
 */
package com.amazon.identity.auth.device;

import java.util.concurrent.ConcurrentHashMap;

import com.amazon.identity.auth.device.utils.AppUtils;

public final class SessionManager2 {
    private static final String TAG = "com.amazon.identity.auth.device.s";
    private static volatile SessionManager2 instance = null;
    /**
     * ConcurrentHashMap rejects null keys and values, so put, get and containsKey throw on a null
     * key.
     */
    private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    private SessionManager2() {
    }

    public static SessionManager2 getInstance() {
        if (instance == null) {
            instance = new SessionManager2();
        }
        return instance;
    }

    public void put(String key, String value) {
        this.cache.put(key, value);
    }

    public void clear() {
        AppUtils.logTag(TAG);
        this.cache.clear();
    }

    public boolean containsKey(String key) {
        return this.cache.containsKey(key);
    }

    public String get(String key) {
        return this.cache.get(key);
    }
}
