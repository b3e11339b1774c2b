/*
 * Static helpers over a distributed sessionless cache in region "dfa". Every public read and write
 * first resolves that region's cache handle, then turns the caller's key into a cluster- and
 * tenant-scoped key, so the same logical key does not collide across clusters or accounts. Plain
 * values go in as JSON strings via JsonUtils and come back deserialized to a requested class,
 * while the hput/hget family stores raw strings under fields of one key. Every public access
 * relies on a current RequestContext to supply the account ID.
 */
package kd.laver.dfa.common.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.instance.Instance;
import kd.laver.dfa.common.utils.JsonUtils;

public class AppCacheUtil {
    private AppCacheUtil() {
        throw new IllegalStateException("Utility class");
    }
    /**
     * 缓存
     */
    private static final Map<String, DistributeSessionlessCache> caches;
    /**
     * 缓存分区
     */
    private static final String DEFAULT_CACHE_REGION = "dfa";
    static {
        // One cache handle per region key, created lazily in getCache and shared by all threads;
        // the concurrent map makes computeIfAbsent build each handle only once.
        caches = new ConcurrentHashMap<>();
    }

    private static DistributeSessionlessCache getCache() {
        return getCache(DEFAULT_CACHE_REGION);
    }

    private static DistributeSessionlessCache getCache(String regionKey) {
        return caches.computeIfAbsent(regionKey, (x) -> CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(x, new DistributeCacheHAPolicy(false, true)));
    }

    /**
     * Redis缓存Key，处理多集群、多租户，防止缓存混乱
     */
    private static String getRealCacheKey(String cacheKey) {
        String clusterName = Instance.getClusterName();// 集群名，按集群隔离缓存
        String accountId = RequestContext.get().getAccountId();// 租户ID，按租户隔离缓存
        // Example: cluster "c1", account "100" and key "user" give "c1_100_user".
        return getCacheKey(clusterName, accountId, cacheKey);
    }

    /**
     * 获取缓存
     */
    public static String get(String key) {
        return get(key, String.class);
    }

    /**
     * 获取缓存
     */
    public static <T> T get(String key, Class<T> clazz) {
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        String valJson = (String) cache.get(cacheKey);
        if (valJson != null) {
            return JsonUtils.deserializeObject(valJson, clazz);
        }
        // On a miss the result is whatever ObjectConverter yields for null with this class, not an
        // exception; use the overload with a default to choose the miss value yourself.
        return (T) ObjectConverter.convert(null, clazz, false);
    }

    /**
     * 获取缓存
     */
    public static <T> T get(String key, Class<T> clazz, T defaultValue) {
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        String valJson = (String) cache.get(cacheKey);
        if (valJson != null) {
            return JsonUtils.deserializeObject(valJson, clazz);
        }
        // Only a missing entry yields defaultValue.
        return defaultValue;
    }

    /**
     * 获取缓存
     */
    public static String hget(String key, String field) {
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        // Reads a field written by hput; field values are stored as raw strings with no JSON step,
        // unlike put.
        return (String) cache.get(cacheKey, field);
    }

    /**
     * 获取缓存
     */
    public static Map<String, String> hgetAll(String key) {
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        return cache.getAll(cacheKey);
    }

    /**
     * 清除缓存
     */
    public static void remove(String key) {
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        cache.remove(cacheKey);
    }

    /**
     * 插入缓存
     */
    public static void put(String key, Object value) {
        // A null value stores nothing and leaves any existing entry untouched; use remove to clear
        // a key.
        if (value == null) {
            return;
        }
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        String valJson = JsonUtils.serializeObject(value);
        cache.put(cacheKey, valJson);
    }

    /**
     * 插入缓存
     */
    public static void put(String key, Object value, int timeoutSeconds) {
        if (value == null) {
            return;
        }
        // A zero or negative timeout stores nothing at all, rather than storing without expiry.
        if (timeoutSeconds <= 0) {
            return;// 不有效期
        }
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        String valJson = JsonUtils.serializeObject(value);
        cache.put(cacheKey, valJson, timeoutSeconds);
    }

    /**
     * 插入缓存
     */
    public static void put(String key, Object value, int timeout, TimeUnit timeUnit) {
        if (value == null) {
            return;
        }
        if (timeout <= 0) {
            // Same rules as the seconds overload, with the expiry unit chosen by the caller.
            return;// 不有效期
        }
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        String valJson = JsonUtils.serializeObject(value);
        cache.put(cacheKey, valJson, timeout, timeUnit);
    }

    /**
     * 插入缓存
     */
    public static void hput(String key, String field, String value) {
        if (value == null) {
            return;
        }
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        // Writes the string as-is under field of the scoped key; a null value is skipped.
        cache.put(cacheKey, field, value);
    }

    /**
     * 插入缓存
     */
    public static void hput(String key, Map<String, String> values) {
        if (values == null) {
            return;
        }
        DistributeSessionlessCache cache = getCache();
        String cacheKey = getRealCacheKey(key);
        // Writes every entry of the map as fields of the scoped key in one call; an empty map is
        // still passed through.
        cache.put(cacheKey, values);
    }

    /**
     * 生成缓存Key
     *
     * @param strs 参数
     * @return 缓存Key
     */
    private static String getCacheKey(String... strs) {
        if (strs == null) {
            throw new NullPointerException("strs");
        }
        if (strs.length == 0) {
            throw new IllegalArgumentException("strs");
        }
        // Joins parts with underscores and does not escape them, so "a_b" plus "c" and "a" plus
        // "b_c" give the same key.
        return String.join("_", strs);
    }

    /**
     * 生成缓存Key
     *
     * @param clazz 类型（将类类型作为固定参数）
     * @param strs  参数
     * @return 缓存Key
     */
    public static String getCacheKey(Class<?> clazz, String... strs) {
        if (clazz == null) {
            throw new NullPointerException("clazz");
        }
        if (strs == null) {
            throw new NullPointerException("strs");
        }
        if (strs.length == 0) {
            throw new IllegalArgumentException("strs");
        }
        List<String> arrayList = new ArrayList<>(Arrays.asList(strs));
        // The class name goes first, so Foo.class with "a","b" gives "pkg.Foo_a_b"; passed to get
        // or put, it is then prefixed again with cluster and tenant.
        arrayList.add(0, clazz.getName());
        return getCacheKey(arrayList.toArray(new String[0]));
    }
}
