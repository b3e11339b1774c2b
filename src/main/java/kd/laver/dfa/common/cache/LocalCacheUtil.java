/*
 * Static helpers over in-process memory caches. Each call resolves a LocalMemoryCache for the pair
 * of a cluster- and tenant-scoped region and a caller-chosen cache type, creating it once with a
 * fixed timeout and item cap, then reads, writes or removes by the plain key inside it. Values are
 * kept as objects, with no JSON step.
 */
package kd.laver.dfa.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.instance.Instance;

/**
 * 本地缓存工具
 */
public class LocalCacheUtil {

    private LocalCacheUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 缓存
     */
    private static final Map<String, LocalMemoryCache> caches;
    /**
     * 缓存分区
     */
    private static final String DEFAULT_CACHE_REGION = "dfa";
    /**
     * 缓存有效期
     */
    private static final int CACHE_TIME_OUT = 2 * 60 * 60;
    /**
     * 缓存最大条数
     */
    private static final int CACHE_MAX_ITEM_SIZE = 10000;
    static {
        // Keyed by scoped region plus cache type, so each tenant and type gets its own cache
        // instance.
        caches = new ConcurrentHashMap<>();
    }

    private static LocalMemoryCache getCache(String cacheType) {
        return getCache(DEFAULT_CACHE_REGION, cacheType);
    }

    private static LocalMemoryCache getCache(String regionKey, String cacheType) {
        // 按区域（含集群、租户）和缓存类型区分缓存实例
        String region = getCacheRegion(regionKey);
        // Example: region "dfa", cluster "c1", account "100" and type "user" give map key
        // "dfa_c1_100_user"; the factory receives the scoped region and the type separately.
        return caches.computeIfAbsent(getCacheKey(region, cacheType), (x) -> {
            CacheConfigInfo info = new CacheConfigInfo();
            // Timeout is 2*60*60 = 7200 and at most 10000 items are held; these settings apply
            // only when the instance is first created.
            info.setTimeout(CACHE_TIME_OUT);
            info.setMaxItemSize(CACHE_MAX_ITEM_SIZE);
            return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, cacheType, info);
        });
    }

    /**
     * 本地缓存区域
     */
    private static String getCacheRegion(String region) {
        String clusterName = Instance.getClusterName();// 集群名，按集群隔离缓存
        String accountId = RequestContext.get().getAccountId();// 租户ID，按租户隔离缓存
        return getCacheKey(region, clusterName, accountId);
    }

    /**
     * 获取缓存
     */
    public static <T> T get(String cacheType, String key, Class<T> clazz) {
        Object value = get(cacheType, key);
        if (value == null) {
            return (T) ObjectConverter.convert(null, clazz, false);
        }
        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        // A miss and a value of another type both fall back to ObjectConverter's result for null,
        // so the two cases cannot be told apart here.
        return (T) ObjectConverter.convert(null, clazz, false);
    }

    /**
     * 获取缓存
     */
    public static Object get(String cacheType, String key) {
        LocalMemoryCache cache = getCache(cacheType);
        return cache.get(key);
    }

    /**
     * 清除缓存
     */
    public static void remove(String cacheType, String key) {
        LocalMemoryCache cache = getCache(cacheType);
        cache.remove(new String[]{key});
    }

    /**
     * 插入缓存
     */
    public static void put(String cacheType, String key, Object value) {
        // Null is skipped, so a null put leaves any earlier value in place.
        if (value == null) {
            return;
        }
        LocalMemoryCache cache = getCache(cacheType);
        cache.put(key, value);
    }

    /**
     * 生成缓存Key
     *
     * @param strs 参数
     * @return 缓存Key
     */
    public static String getCacheKey(String... strs) {
        if (strs == null) {
            throw new NullPointerException("strs");
        }
        if (strs.length <= 0) {
            throw new IllegalArgumentException("strs");
        }
        return String.join("_", strs);
    }
}
