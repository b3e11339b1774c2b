/*
 * Keeps the per-process chat state as a serialized ChatMessageCache in the application cache,
 * under a key built from the process id. The public put methods and error all use the same
 * read-modify-write: getCacheMessage loads the current cache, one ChatMessageCache mutator is
 * applied, and putCacheMessage serializes the whole object back with the configured timeout.
 * Callers get the updated in-memory copy back, so they can read the new state without reading the
 * cache again. clearCache drops the entry, and the next read then starts over from an empty cache.
 */
package kd.laver.dfa.common.chat;

import com.fasterxml.jackson.core.type.TypeReference;

import kd.laver.dfa.common.cache.AppCacheUtil;
import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.message.ChatMessageCache;
import kd.laver.dfa.common.chat.message.QueryScheme;
import kd.laver.dfa.common.chat.message.ReliefCard;
import kd.laver.dfa.common.chat.think.Think;
import kd.laver.dfa.common.entity.json.JsonObject;
import kd.laver.dfa.common.utils.JsonUtils;
import kd.laver.dfa.common.utils.StringUtils;
import kd.laver.dfa.common.utils.SysConfigServiceHelper;

/**
 * @className: MessageCacheHolder
 * @description: 报告消息缓存
 */
public final class MessageCacheHolder {
    /**
     * Fallback lifetime passed to AppCacheUtil.put when the config value
     * "dfa_report_message_cache_timeout" is absent; it is given to the lookup as text.
     */
    private static final Integer CACHE_DEFAULT_TIMEOUT = 3600;

    /**
     * Throwing here keeps the class static-only, even against reflective construction.
     */
    private MessageCacheHolder() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 构建缓存key
     *
     * @param processId 进程id
     * @return String
     */
    private static String getCacheKey(String processId) {
        // For processId "p1" the key is "dfa_chat_message_p1"; a null id formats as
        // "dfa_chat_message_null", so all null ids share one entry.
        return String.format("dfa_chat_message_%s", processId);
    }

    /**
     * 存储缓存
     *
     * @param processId 进程id
     * @param cache     报告缓存实体
     */
    private static void putCacheMessage(String processId, ChatMessageCache cache) {
        String key = getCacheKey(processId);
        // The timeout is read on every write, so a config change applies to the next put; a
        // non-numeric config value makes Integer.parseInt throw NumberFormatException and nothing
        // is stored.
        int timeout = Integer.parseInt(SysConfigServiceHelper.getConfigValue("dfa_report_message_cache_timeout", CACHE_DEFAULT_TIMEOUT.toString()));
        // The entire cache object is rewritten each time, replacing whatever was stored under the
        // key.
        AppCacheUtil.put(key, JsonUtils.serializeObject(cache), timeout);
    }

    /**
     * 获取缓存
     *
     * @param processId 进程id
     * @return ChatMessageCache
     */
    public static ChatMessageCache getCacheMessage(String processId) {
        String key = getCacheKey(processId);
        String value = AppCacheUtil.get(key);
        // A missing or blank entry is treated as a new process: the empty cache is stored at once,
        // so later put calls find and extend it rather than each starting fresh.
        if (StringUtils.isBlank(value)) {
            ChatMessageCache cache = new ChatMessageCache();
            putCacheMessage(processId, cache);
            return cache;
        }
        return JsonUtils.deserializeObject(value, new TypeReference<ChatMessageCache>() {
        });
    }

    public static void clearCache(String processId) {
        String key = getCacheKey(processId);
        AppCacheUtil.remove(key);
    }

    /**
     * Each put method loads the current state, applies one change, writes it back and returns the
     * updated copy; which fields the change touches is decided by ChatMessageCache.
     */
    public static ChatMessageCache putQueryScheme(String processId, QueryScheme queryScheme) {
        ChatMessageCache cache = getCacheMessage(processId);
        cache.addQueryScheme(queryScheme);
        putCacheMessage(processId, cache);
        return cache;
    }

    public static ChatMessageCache putMessage(String processId, JsonObject message) {
        ChatMessageCache cache = getCacheMessage(processId);
        cache.addMessage(message);
        putCacheMessage(processId, cache);
        return cache;
    }

    public static ChatMessageCache putStreamMessage(String processId, JsonObject streamMessage) {
        ChatMessageCache cache = getCacheMessage(processId);
        cache.addStreamMessage(streamMessage);
        putCacheMessage(processId, cache);
        return cache;
    }

    public static ChatMessageCache putStreamThink(String processId, Think think) {
        ChatMessageCache cache = getCacheMessage(processId);
        cache.addStreamThink(think);
        putCacheMessage(processId, cache);
        return cache;
    }

    public static ChatMessageCache putReliefCard(String processId, ReliefCard reliefCard) {
        ChatMessageCache cache = getCacheMessage(processId);
        cache.addReliefCard(reliefCard);
        putCacheMessage(processId, cache);
        return cache;
    }

    public static ChatMessageCache putProcess(String processId, Process process) {
        ChatMessageCache cache = getCacheMessage(processId);
        cache.addProcess(process);
        putCacheMessage(processId, cache);
        return cache;
    }

    public static ChatMessageCache error(String processId, String error) {
        ChatMessageCache cache = getCacheMessage(processId);
        cache.error(error);
        putCacheMessage(processId, cache);
        return cache;
    }
}
