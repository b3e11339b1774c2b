/*
 * Reads named configuration values from the "dfa_sysconfig" entity through an application cache.
 * The cache holds the stored encoded form, and values are decoded with Encrypters on every read.
 */
package kd.laver.dfa.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.Encrypters;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.laver.dfa.common.cache.AppCacheUtil;

public class SysConfigServiceHelper {

    private static final String DFA_SYS_CONFIG = "dfa_sys_config";

    private SysConfigServiceHelper() {
        throw new IllegalStateException("");
    }

    private static String getRealKey(String code) {
        return String.format("%s:%s", DFA_SYS_CONFIG, code);
    }

    public static String getConfigValue(String code, String defaultValue) {
        String result = null;
        try {
            result = getConfigValue(code);
            // A blank stored value falls back to the default only when the default itself is
            // non-blank. Any exception during lookup returns the default unchanged.
            if (StringUtils.isBlank(result) && StringUtils.isNotBlank(defaultValue)) {
                result = defaultValue;
            }
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    public static String getConfigValue(String code) {

        if (null == code || code.length() == 0)
            return null;

        String key = getRealKey(code);
        String value = AppCacheUtil.get(key);
        if (value != null) {
            return Encrypters.decode(value);
        }

        // Only enabled records with an exactly matching code are considered.
        QFilter qFilter = new QFilter("enable", "=", true);
        qFilter.and("code", "=", code);

        DynamicObject sysConfig = BusinessDataServiceHelper.loadSingle("dfa_sysconfig", "value",
                new QFilter[] {qFilter});

        if (sysConfig != null) {
            value = sysConfig.getString("value");
        }

        if (StringUtils.isBlank(value)) {
            // Blank or missing values are not cached, so every later call queries the database
            // again.
            return null;
        }

        AppCacheUtil.put(key, value);

        return Encrypters.decode(value);
    }

    public static void refreshConfigValueCache(String code) {
        removeConfigValueCache(code);

        // Removing first forces the lookup past the cache and writes the current stored value back
        // into it.
        getConfigValue(code);
    }

    public static void removeConfigValueCache(String code) {
        if (null == code || code.length() == 0)
            return;

        String key = getRealKey(code);
        AppCacheUtil.remove(key);
    }
}
