package kd.laver.dfa.common.assertion;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.laver.dfa.common.utils.StringUtils;

/**
 * Every check logs at error level and then throws. The supplier is called twice, so the logged
 * exception and the thrown one are separate instances.
 */
public final class Assert {

    private static final Log log = LogFactory.getLog(Assert.class);

    // 私有构造方法，防止实例化
    private Assert() {
        // Throwing here blocks instantiation, even through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 检查对象不为null，否则抛出异常
     * @param object 对象
     * @param message 异常信息
     */
    public static void notNull(Object object, String message) {
        notNull(object, () -> new KDBizException(message));
    }

    /**
     * 检查对象不为null，否则抛出异常
     * @param object 对象
     * @param supplier 异常提供者
     */
    public static void notNull(Object object, Supplier<? extends KDException> supplier) {
        if (object == null) {
            // supplier.get() runs here and again on the next line, so any side effect in the
            // supplier happens twice.
            log.error("Assert.notNull error", supplier.get());
            throw supplier.get();
        }
    }

    /**
     * 检查集合不为空，否则抛出异常
     * @param collection 集合
     * @param message 异常信息
     */
    public static void notEmpty(Collection<?> collection, String message) {
        notEmpty(collection, () -> new KDBizException(message));
    }

    /**
     * 检查集合不为空，否则抛出异常
     * @param collection 集合
     * @param supplier 异常提供者
     */
    public static void notEmpty(Collection<?> collection, Supplier<? extends KDException> supplier) {
        // A null collection fails the same way as an empty one.
        if (collection == null || collection.isEmpty()) {
            log.error("Assert.notEmpty error", supplier.get());
            throw supplier.get();
        }
    }

    /**
     * 检查Map不为空，否则抛出异常
     * @param map Map
     * @param message 异常信息
     */
    public static void notEmpty(Map<?, ?> map, String message) {
        notEmpty(map, () -> new KDBizException(message));
    }

    /**
     * 检查Map不为空，否则抛出异常
     * @param map Map
     * @param supplier 异常提供者
     */
    public static void notEmpty(Map<?, ?> map, Supplier<? extends KDException> supplier) {
        // A null map fails the same way as an empty one.
        if (map == null || map.isEmpty()) {
            log.error("Assert.notEmpty error", supplier.get());
            throw supplier.get();
        }
    }

    /**
     * 检查两个对象是否相等，否则抛出异常
     * @param o1 对象1
     * @param o2 对象2
     * @param message 异常信息
     */
    public static void equals(Object o1, Object o2, String message) {
        equals(o1, o2, () -> new KDBizException(message));
    }

    /**
     * 检查两个对象是否相等，否则抛出异常
     * @param o1 对象1
     * @param o2 对象2
     * @param supplier 异常提供者
     */
    public static void equals(Object o1, Object o2, Supplier<? extends KDException> supplier) {
        // o1 must not be null, or a NullPointerException is thrown instead of the supplied
        // exception. A null o2 simply counts as not equal.
        if (!o1.equals(o2)) {
            log.error("Assert.equals error", supplier.get());
            throw supplier.get();
        }
    }

    /**
     * 检查两个对象是否不相等，否则抛出异常
     * @param o1 对象1
     * @param o2 对象2
     * @param message 异常信息
     */
    public static void notEquals(Object o1, Object o2, String message) {
        notEquals(o1, o2, () -> new KDBizException(message));
    }

    /**
     * 检查两个对象是否不相等，否则抛出异常
     * @param o1 对象1
     * @param o2 对象2
     * @param supplier 异常提供者
     */
    public static void notEquals(Object o1, Object o2, Supplier<? extends KDException> supplier) {
        // o1 must not be null, or a NullPointerException is thrown instead of the supplied
        // exception.
        if (o1.equals(o2)) {
            log.error("Assert.notEquals error", supplier.get());
            throw supplier.get();
        }
    }

    /**
     * 检查布尔值不为true，否则抛出异常
     * @param b 布尔值
     * @param message 异常信息
     */
    public static void notTrue(Boolean b, String message) {
        notTrue(b, () -> new KDBizException(message));
    }

    /**
     * 检查布尔值不为true，否则抛出异常
     * @param b 布尔值
     * @param supplier 异常提供者
     */
    public static void notTrue(Boolean b, Supplier<? extends KDException> supplier) {
        // Only Boolean.TRUE fails, so a null b passes.
        if (Boolean.TRUE.equals(b)) {
            log.error("Assert.notTrue error", supplier.get());
            throw supplier.get();
        }
    }

    /**
     * 检查布尔值不为false，否则抛出异常
     * @param b 布尔值
     * @param message 异常信息
     */
    public static void isTrue(Boolean b, String message) {
        isTrue(b, () -> new KDBizException(message));
    }

    /**
     * 检查布尔值不为false，否则抛出异常
     * @param b 布尔值
     * @param code 异常代码
     * @param message 异常信息
     */
    public static void isTrue(Boolean b, String code, String message) {
        // The code and message are wrapped together in an ErrorCode.
        isTrue(b, () -> new KDBizException(new ErrorCode(code, message)));
    }

    /**
     * 检查布尔值不为false，否则抛出异常
     * @param b 布尔值
     * @param supplier 异常提供者
     */
    public static void isTrue(Boolean b, Supplier<? extends KDException> supplier) {
        // Only Boolean.FALSE fails, so isTrue(null, ...) passes without throwing.
        if (Boolean.FALSE.equals(b)) {
            log.error("Assert.isTrue error", supplier.get());
            throw supplier.get();
        }
    }

    /**
     * 检查字符串不为空白，否则抛出异常
     * @param str 字符串
     * @param message 异常信息
     */
    public static void notBlank(String str, String message) {
        notBlank(str, () -> new KDBizException(message));
    }

    /**
     * 检查字符串不为空白，否则抛出异常
     * @param str 字符串
     * @param supplier 异常提供者
     */
    public static void notBlank(String str, Supplier<? extends KDException> supplier) {
        if (StringUtils.isBlank(str)) {
            log.error("Assert.notBlank error", supplier.get());
            throw supplier.get();
        }
    }
}
