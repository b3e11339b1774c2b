/*
 * Holds the state of one chat request and keeps it in two caches keyed by request id: a local
 * cache region and an app cache that stores the object as JSON. create builds the context, fills
 * its output language and stores it through put, and get, update and the remove methods then read,
 * overwrite or drop it by that same id. The *Current methods take the id from RequestContext, so
 * they only find a context that was created under the running request's id. The deprecated
 * overloads key the app cache by user id instead and never touch the local cache.
 */
package kd.laver.dfa.common.chat.entity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.laver.dfa.common.cache.AppCacheUtil;
import kd.laver.dfa.common.cache.LocalCacheUtil;
import kd.laver.dfa.common.chat.enums.ChatPhase;
import kd.laver.dfa.common.request.ResManagerCustom;
import kd.laver.dfa.common.user.UserCtx;
import kd.laver.dfa.common.utils.ConvertUtils;
import kd.laver.dfa.common.utils.JsonUtils;
import kd.laver.dfa.common.utils.StringUtils;

public class ChatContext implements Serializable {

    /**
     * The initializer runs whenever an instance is built, so it takes the language of the user in
     * UserCtx at that moment.
     */
    private Lang lang = UserCtx.get().getLang();

    /**
     * Set by create from initializeOutputLang; unlike lang it is narrowed to Chinese or English.
     */
    private Language outputLang;

    private String userId;
    private String sessionId;
    private String requestId;
    private String messageId;
    private boolean stream;

    private String gaiSessionId;
    private ChatRequest chatRequest;
    private String processId;
    private ChatPhase chatPhase;
    private Long estimatedCompletionTs;
    private CallBackHandleConfig callBackHandleConfig;

    /**
     * Local cache region name; every local entry of this class is stored in it.
     */
    private static final String LOCAL_CACHE_TYPE = "dfa_chat_ctx_local";
    /**
     * Request ids and the deprecated user ids both fill this one pattern, e.g. request id "abc"
     * gives "dfa_ctx_abc" and user id 42 gives "dfa_ctx_42", so both kinds of key share one
     * namespace.
     */
    private static final String CACHE_KEY_FORMAT = "dfa_ctx_%s";
    private static final String CACHE_KEY_CHAT_SESSION_FORMAT = "dfa_ctx_chat_session_%s";

    private static final Log log = LogFactory.getLog(ChatContext.class);

    /**
     * 根据requestId存到本地缓存和应用缓存
     */
    public static void put(ChatContext context, String requestId) {
        // The local entry is written first. get falls back to it when the app entry is missing.
        LocalCacheUtil.put(LOCAL_CACHE_TYPE, String.format(CACHE_KEY_FORMAT, requestId), context);
        // The app cache holds JSON text, so a read from it rebuilds a new object instead of
        // returning the stored instance.
        AppCacheUtil.put(String.format(CACHE_KEY_FORMAT, requestId), JsonUtils.serializeObject(context));
    }
    /**
     * Looks in the app cache first, so an update made elsewhere is seen, then falls back to the
     * local copy. A hit from the app cache is copied into the local cache. Returns null when
     * neither cache holds the key.
     */
    public static ChatContext get(String requestId) {
        String json = AppCacheUtil.get(String.format(CACHE_KEY_FORMAT, requestId));
        if (StringUtils.isBlank(json)) {
            return LocalCacheUtil.get(LOCAL_CACHE_TYPE, String.format(CACHE_KEY_FORMAT, requestId), ChatContext.class);
        }
        ChatContext context = JsonUtils.deserializeObject(json, new TypeReference<ChatContext>() {});
        LocalCacheUtil.put(LOCAL_CACHE_TYPE, String.format(CACHE_KEY_FORMAT, requestId), context);
        return context;
    }

    /**
     * Drops only the shared entry; a local copy stays, and get returns it because it falls back
     * when the app entry is missing.
     */
    public static void removeFromRedis(String requestId) {
        AppCacheUtil.remove(String.format(CACHE_KEY_FORMAT, requestId));
    }

    public static void removeFromLocal(String requestId) {
        LocalCacheUtil.remove(LOCAL_CACHE_TYPE, String.format(CACHE_KEY_FORMAT, requestId));
    }

    /**
     * Clears the local entry and then the app entry; after both, get returns null for this id.
     */
    public static void remove(String requestId) {
        removeFromLocal(requestId);
        removeFromRedis(requestId);
    }

    private ChatContext() {

    }

    @Deprecated
    private ChatContext(long userId, String gaiSessionId, ChatRequest chatRequest) {
        this.chatRequest = chatRequest;
        this.userId = ConvertUtils.toString(userId);
        this.gaiSessionId = gaiSessionId;
        this.sessionId = chatRequest.getSessionId();
        this.processId = chatRequest.getProcessId();
        this.messageId = ConvertUtils.toString(IDService.get().genLongId());
        this.stream = false;
    }

    /**
     * Each construction takes a fresh messageId from IDService and copies sessionId and processId
     * from the request, with stream starting false; chatRequest must be non-null, which create
     * checks first.
     */
    private ChatContext(String requestId, String userId, String gaiSessionId, ChatRequest chatRequest) {
        this.requestId = requestId;
        this.chatRequest = chatRequest;
        this.userId = userId;
        this.gaiSessionId = gaiSessionId;
        this.sessionId = chatRequest.getSessionId();
        this.processId = chatRequest.getProcessId();
        this.messageId = ConvertUtils.toString(IDService.get().genLongId());
        this.stream = false;
    }


    /**
     * Writes only to the app cache under the user-id key, where get(long) reads it; a zero user id
     * or a null request is rejected with KDBizException.
     */
    @Deprecated
    public static void create(long userId, String cosmicSessionId, ChatRequest chatRequest) {
        if (userId == 0L || chatRequest == null) {
            throw new KDBizException(ResManagerCustom.loadKDString("对话创建失败，用户信息或对话内容为空", "ChatContext_0", "laver-dfa-service"));
        }
        ChatContext context = new ChatContext(userId, cosmicSessionId, chatRequest);
        AppCacheUtil.put(String.format(CACHE_KEY_FORMAT, userId), JsonUtils.serializeObject(context));
    }

    /**
     * Blank requestId or userId, or a null request, raises KDBizException before anything is
     * cached; otherwise put writes both caches.
     */
    public static void create(String requestId, String userId, String cosmicSessionId, ChatRequest chatRequest) {
        if (StringUtils.isBlank(requestId) || StringUtils.isBlank(userId) || chatRequest == null) {
            throw new KDBizException(ResManagerCustom.loadKDString("对话创建失败，用户信息或对话内容为空", "ChatContext_0", "laver-dfa-service"));
        }
        ChatContext context = new ChatContext(requestId, userId, cosmicSessionId, chatRequest);
        /** 语言 **/
        Language outputLang = initializeOutputLang();
        context.setOutputLang(outputLang);
        put(context, requestId);
    }

    /**
     * Any language other than simplified or traditional Chinese becomes en_US, so ja_JP yields
     * number "en_US". The name is the description of the inte_language record whose number equals
     * that enum name, read through the platform cache, and the tag comes from the Lang itself.
     */
    public static Language initializeOutputLang() {
        UserCtx.get().getUserId();
        Lang lang = UserCtx.get().getLang();
        if (lang != Lang.zh_CN && lang != Lang.zh_TW) {
            lang = Lang.en_US;
        }
        /** 具体的语言应该是根据租户内置的语言 **/
        QFilter filter = new QFilter("number", "=", lang.name());
        // 加载语言资料
        DynamicObject dyn = BusinessDataServiceHelper.loadSingleFromCache("inte_language", filter.toArray());
        Language language = new Language();
        language.setLanguageNumber(lang.name());
        language.setLanguageName(dyn.getString("description"));
        language.setLanguageTag(lang.getLangTag());
        return language;
    }

    public CallBackHandleConfig getCallBackHandleConfig() {
        return callBackHandleConfig;
    }

    public void setCallBackHandleConfig(CallBackHandleConfig callBackHandleConfig) {
        this.callBackHandleConfig = callBackHandleConfig;
    }

    public ChatPhase getChatPhase() {
        return chatPhase;
    }

    public void setChatPhase(ChatPhase chatPhase) {
        this.chatPhase = chatPhase;
    }

    /**
     * Writes only when the id is non-blank, a current context exists and its process id differs,
     * so passing the id already stored changes nothing.
     */
    public static void updateCurrentProcessId(String processId) {
        if (StringUtils.isNotBlank(processId) && hasCurrent() && !processId.equals(getCurrent().getProcessId())) {
            ChatContext context = getCurrent();
            context.setProcessId(processId);
            updateCurrent(context);
        }
    }

    public static void clearCurrentMessage() {
        if (hasCurrent()) {
            ChatContext ctx = getCurrent();
            updateCurrent(ctx);
        }
    }

    @Deprecated
    public static void clear(long userId) {
        try {
            AppCacheUtil.remove(String.format(CACHE_KEY_FORMAT, userId));
        } catch (Exception e) {
            log.error("移除chat context cache异常", e);
        }
    }

    /**
     * Removes only the app entry and logs any cache error instead of throwing; the local copy
     * remains.
     */
    public static void clear(String requestId) {
        try {
            AppCacheUtil.remove(String.format(CACHE_KEY_FORMAT, requestId));
        } catch (Exception e) {
            log.error("移除chat context cache异常", e);
        }
    }

    /**
     * Removes both entries for the running request's id; unlike clear, failures here propagate to
     * the caller.
     */
    public static void clearCurrent() {
        LocalCacheUtil.remove(LOCAL_CACHE_TYPE, String.format(CACHE_KEY_FORMAT, RequestContext.get().getRequestId()));
        removeFromRedis(RequestContext.get().getRequestId());
    }

    /**
     * Unlike get(String), a missing or unparsable entry raises KDBizException instead of returning
     * null, and there is no local fallback.
     */
    @Deprecated
    public static ChatContext get(long userId) {
        String json = AppCacheUtil.get(String.format(CACHE_KEY_FORMAT, userId));
        if (StringUtils.isBlank(json)) {
            throw new KDBizException(ResManagerCustom.loadKDString("会话已经过期，请重新发起", "ChatContext_1", "laver-dfa-service"));
        }
        ChatContext context = JsonUtils.deserializeObject(json, new TypeReference<ChatContext>() {});
        if (context == null) {
            throw new KDBizException(ResManagerCustom.loadKDString("会话解析失败，请重新发起", "ChatContext_2", "laver-dfa-service"));
        }
        return context;
    }

    /**
     * Negative ids and null contexts are ignored, while id 0 is still written.
     */
    @Deprecated
    public static void update(long userId, ChatContext context) {
        if (userId < 0 || context == null) {
            return;
        }
        String ctxKey = String.format(CACHE_KEY_FORMAT, userId);
        AppCacheUtil.put(ctxKey, JsonUtils.serializeObject(context));
    }


    /**
     * Blank ids and null contexts are ignored silently. Only the app cache is written; get reads it
     * before any local copy.
     */
    public static void update(String requestId, ChatContext context) {
        if (StringUtils.isBlank(requestId) || context == null) {
            return;
        }
        String ctxKey = String.format(CACHE_KEY_FORMAT, requestId);
        AppCacheUtil.put(ctxKey, JsonUtils.serializeObject(context));
    }

    public static boolean notCurrent() {
        return !hasCurrent();
    }

    /**
     * Each call performs a full get, which includes copying an app-cache hit into the local cache.
     */
    public static boolean hasCurrent() {
        return getCurrent() != null;
    }

    /**
     * Looks up the request id of the running request, so it returns null when that id differs from
     * the one given to create.
     */
    public static ChatContext getCurrent() {
        return get(RequestContext.get().getRequestId());
    }

    public static void updateCurrent(ChatContext chatCtx) {
        update(RequestContext.get().getRequestId(), chatCtx);
    }

    public Long getEstimatedCompletionTs() {
        return estimatedCompletionTs;
    }

    public void setEstimatedCompletionTs(Long estimatedCompletionTs) {
        this.estimatedCompletionTs = estimatedCompletionTs;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public boolean isStream() {
        return stream;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * A non-numeric or null session id yields 0 instead of an exception, e.g. "123" gives 123 and
     * "abc" gives 0.
     */
    public Long getSessionIdL() {
        try {
            return Long.valueOf(sessionId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Same conversion as getSessionIdL, applied to the message id.
     */
    public Long getMessageIdL() {
        try {
            return Long.valueOf(messageId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ChatRequest getChatRequest() {
        return chatRequest;
    }

    public void setChatRequest(ChatRequest chatRequest) {
        this.chatRequest = chatRequest;
    }

    public String getGaiSessionId() {
        return gaiSessionId;
    }

    public void setGaiSessionId(String gaiSessionId) {
        this.gaiSessionId = gaiSessionId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public Language getOutputLang() {
        return outputLang;
    }

    public void setOutputLang(Language outputLang) {
        this.outputLang = outputLang;
    }

    /**
     * True only when processId and sessionId are both non-blank, so a context built from a request
     * that lacks either one is not valid.
     */
    public boolean valid() {
        if (StringUtils.isNotBlank(processId) && StringUtils.isNotBlank(sessionId)) {
            return true;
        }
        return false;
    }

    public boolean notValid() {
        return !valid();
    }

    /**
     * Acts on the cached context of the current request, not on this instance, so this object's
     * chatPhase stays as it was; a null phase or no current context makes the call do nothing.
     */
    public void updateCurrentPhase(ChatPhase currentPhase) {
        if (currentPhase == null) {
            return;
        }
        if (notCurrent()) {
            return;
        }
        ChatContext ctx = getCurrent();
        ctx.setChatPhase(currentPhase);
        updateCurrent(ctx);
    }

    /**
     * Like updateCurrentPhase, this edits the current request's cached context rather than this
     * instance, and a null timestamp is stored as given.
     */
    public void updateEstimatedCompletionTs(Long estimatedCompletionTs) {
        ChatContext ctx = getCurrent();
        ctx.setEstimatedCompletionTs(estimatedCompletionTs);
        updateCurrent(ctx);
    }
}
