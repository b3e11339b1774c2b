/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * In memory: each key holds a string or a hash of strings, with an optional expiry.
 */
public class DistributeSessionlessCache {
    private static final class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private Object live(String key) {
        Entry entry = entries.get(key);
        if (entry != null && entry.expireAt > 0 && entry.expireAt <= System.currentTimeMillis()) {
            entries.remove(key, entry);
            return null;
        }
        return entry == null ? null : entry.value;
    }

    public Object get(String key) {
        Object value = live(key);
        return value instanceof String ? value : null;
    }

    @SuppressWarnings("unchecked")
    public Object get(String key, String field) {
        Object value = live(key);
        return value instanceof Map ? ((Map<String, String>) value).get(field) : null;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getAll(String key) {
        Object value = live(key);
        return value instanceof Map ? new HashMap<>((Map<String, String>) value) : new HashMap<>();
    }

    public void put(String key, String value) {
        entries.put(key, new Entry(value, 0));
    }

    public void put(String key, String value, int timeoutSeconds) {
        put(key, value, timeoutSeconds, TimeUnit.SECONDS);
    }

    public void put(String key, String value, int timeout, TimeUnit unit) {
        entries.put(key, new Entry(value, System.currentTimeMillis() + unit.toMillis(timeout)));
    }

    public void put(String key, String field, String value) {
        put(key, Collections.singletonMap(field, value));
    }

    @SuppressWarnings("unchecked")
    public synchronized void put(String key, Map<String, String> values) {
        Object current = live(key);
        Map<String, String> hash = current instanceof Map ? new HashMap<>((Map<String, String>) current) : new HashMap<>();
        hash.putAll(values);
        entries.put(key, new Entry(hash, 0));
    }

    public void remove(String key) {
        entries.remove(key);
    }
}
