/*
 * Static null-tolerant emptiness checks for collections, where null counts as empty; the private
 * constructor throws so the class cannot be instantiated, even by reflection.
 */
package kd.laver.dfa.common.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtils {

    private CollectionUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
