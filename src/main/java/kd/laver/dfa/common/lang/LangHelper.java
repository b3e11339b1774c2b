/*
 * Resolves a translation map for a scheme id. The scheme id selects a provider bean class name
 * from a static registry. The bean's result is cached per scheme and per current language. A blank
 * registration or any failure returns an empty map instead of throwing.
 */
package kd.laver.dfa.common.lang;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.BeanUtils;
import kd.laver.dfa.common.cache.LocalCacheUtil;
import kd.laver.dfa.common.utils.StringUtils;

/**
 * 语言工具类
 */
public class LangHelper {

    /**
     * Maps scheme id to the bean name of a LangProvider; a missing or blank entry makes loadKDLang
     * return an empty map.
     */
    private static final Map<String, String> LANGUAGE_PROVIDERS = new HashMap<>();
    private static final Log logger = LogFactory.getLog(LangHelper.class);

    private static final String CACHE_TYPE = "LanguageHelper";

    private LangHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static Map<String, String> loadKDLang(String schemeId) {

        String clazz = LANGUAGE_PROVIDERS.get(schemeId);
        if (StringUtils.isBlank(clazz)) {
            logger.warn("clazz is null or empty.");
            return new HashMap<>(0);
        }

        try {
            // The key combines the scheme id with the current Lang, so the same scheme in another
            // language gets its own cache entry.
            String cacheKey = LocalCacheUtil.getCacheKey("getLanguage", schemeId, Lang.get().toString());
            Map<String, String> lang = LocalCacheUtil.get(CACHE_TYPE, cacheKey, HashMap.class);
            if (lang != null) {
                return lang;
            }
            LangProvider service = (LangProvider) BeanUtils.getBean(clazz);
            lang = service.loadKDLang(schemeId);
            // A null result is not cached, so the next call asks the provider again, and null is
            // returned to the caller as is.
            if (lang != null) {
                LocalCacheUtil.put(CACHE_TYPE, cacheKey, lang);
            }
            return lang;
        } catch (Exception ex) {
            logger.error(String.format("Failed to get language for schemeId: %s", schemeId), ex);
            return new HashMap<>(0);
        }

    }

}
