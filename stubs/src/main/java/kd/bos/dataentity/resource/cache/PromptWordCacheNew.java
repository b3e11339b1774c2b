/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.dataentity.resource.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.lang.Lang;

/**
 * Translations the host has installed, by resource id and language; without one, the source text.
 */
public class PromptWordCacheNew {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    public static String getPromptWord(String description, String resourceId, Lang lang, String systemType, Object... args) {
        return TRANSLATIONS.getOrDefault(systemType + "/" + resourceId + "/" + lang, description);
    }

    public static void setPromptWord(String resourceId, Lang lang, String systemType, String text) {
        TRANSLATIONS.put(systemType + "/" + resourceId + "/" + lang, text);
    }
}
