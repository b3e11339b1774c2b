/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.dataentity.resource.cache;

import kd.bos.lang.Lang;

/**
 * No translations are installed here, so every language gets the source text.
 */
public class PromptWordCacheNew {
    public static String getPromptWord(String description, String resourceId, Lang lang, String systemType, Object... args) {
        return description;
    }
}
