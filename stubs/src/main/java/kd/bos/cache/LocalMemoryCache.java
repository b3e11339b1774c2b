/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In memory, per process: objects are kept as they are (not copied), for the configured seconds,
 * and the oldest entry is dropped once the item limit is passed.
 */
public class LocalMemoryCache {
    private final long timeoutMillis;
    private final Map<String, Object[]> entries;

    LocalMemoryCache(CacheConfigInfo info) {
        this.timeoutMillis = info.getTimeout() * 1000L;
        final int max = info.getMaxItemSize();
        this.entries = new LinkedHashMap<String, Object[]>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return max > 0 && size() > max;
            }
        };
    }

    public synchronized Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((long) entry[1] > 0 && (long) entry[1] <= System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry[0];
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, new Object[]{value, timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : 0L});
    }

    public synchronized void remove(String... keys) {
        for (String key : keys) {
            entries.remove(key);
        }
    }
}
