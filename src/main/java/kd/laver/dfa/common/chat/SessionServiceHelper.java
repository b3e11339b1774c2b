/*
 * Tracks chat state in two places: short-lived values in an application cache, and persisted
 * session records whose entry rows each record one exchange, in the dfa_chatsession entity. Cache
 * keys come from formatting a prefix; per-process keys insert "ws_" or "process_" before the id,
 * so the socket binding and the in-progress flag for one process id never share a key. For stored
 * records, sessionStart creates the session, chatBegin appends an entry row in PROCESS status, and
 * chatError or chatFinish later finds that row by processid and closes it as FAIL or SUCCESS.
 * chatFinish changes only rows still in PROCESS, while chatError adds a row when none matches.
 */
package kd.laver.dfa.common.chat;

import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.laver.dfa.common.cache.AppCacheUtil;
import kd.laver.dfa.common.chat.entity.ChatSession;
import kd.laver.dfa.common.chat.enums.ChatStatus;
import kd.laver.dfa.common.user.UserCtx;
import kd.laver.dfa.common.utils.CollectionUtils;
import kd.laver.dfa.common.utils.ConvertUtils;
import kd.laver.dfa.common.utils.StringUtils;
import kd.laver.dfa.common.utils.TimeUtils;

public class SessionServiceHelper {

    private static final Log log = LogFactory.getLog(SessionServiceHelper.class);

    /**
     * Session-level key for the socket id, e.g. session "42" becomes "dfa-ws-42"; its prefix
     * differs from CHAT_CACHE_KEY, so session and process keys cannot clash.
     */
    private static final String WS_ID_CACHE_KEY = "dfa-ws-%s";

    /**
     * Process-level key: "dfa-chat-" plus "ws_" or "process_" plus the process id, e.g.
     * "dfa-chat-process_p1".
     */
    private static final String CHAT_CACHE_KEY = "dfa-chat-%s";

    private static String getChatCacheKey(String sessionId) {
        return String.format(CHAT_CACHE_KEY, sessionId);
    }

    private static String getWsIdCacheKey(String sessionId) {
        return String.format(WS_ID_CACHE_KEY, sessionId);
    }

    public static String getWs(String sessionId) {
        String cacheKey = getWsIdCacheKey(sessionId);
        return AppCacheUtil.get(cacheKey);
    }

    public static void setWs(String sessionId, String wsId) {
        String cacheKey = getWsIdCacheKey(sessionId);
        AppCacheUtil.put(cacheKey, wsId);
    }

    public static String getChatWebSocket(String processId) {
        String cacheKey = getChatCacheKey("ws_" + processId);
        return AppCacheUtil.get(cacheKey);
    }

    /**
     * The flag counts as set whenever the cached value is non-blank; processChat stores "1" and
     * removeChatProcess deletes it.
     */
    public static boolean isProcess(String processId) {
        String cacheKey = getChatCacheKey("process_" + processId);
        String cacheValue = AppCacheUtil.get(cacheKey);
        return StringUtils.isNotBlank(cacheValue);
    }

    public static boolean notProcess(String processId) {
        return !isProcess(processId);
    }

    /**
     * Uses the same "ws_" key as getChatWebSocket and removeChatWebSocket, so the three must keep
     * building it the same way.
     */
    public static void bindWsId(String processId, String wsId) {
        String cacheKey = getChatCacheKey("ws_" + processId);
        AppCacheUtil.put(cacheKey, wsId);
    }

    public static void processChat(String processId) {
        String cacheKey = getChatCacheKey("process_" + processId);
        AppCacheUtil.put(cacheKey, "1");
    }

    public static void removeChatProcess(String processId) {
        String cacheKey = getChatCacheKey("process_" + processId);
        AppCacheUtil.remove(cacheKey);
    }

    public static void removeChatWebSocket(String processId) {
        String cacheKey = getChatCacheKey("ws_" + processId);
        AppCacheUtil.remove(cacheKey);
    }

    @Deprecated
    public static ChatSession sessionStart(String wsId) {
        // New session row gets the current user, a number of "SESSION-" plus a generated long id,
        // status "C" and enable "1".
        DynamicObject session = BusinessDataServiceHelper.newDynamicObject("dfa_chatsession");
        session.set("user", UserCtx.get().getUserId());
        session.set("username", UserCtx.get().getUserName());
        session.set("number", String.format("SESSION-%s", IDService.get().genLongId()));
        session.set("status", "C");
        session.set("enable", "1");
        try {
            // A save failure becomes a business exception with a user-facing message; the original
            // exception is not attached to it.
            SaveServiceHelper.save(new DynamicObject[]{session});
        } catch (Exception e) {
            throw new KDBizException("开始会话异常，请联系系统管理员处理");
        }

        ChatSession chatSession = new ChatSession();
        // The session id is the primary key, read only after the save.
        chatSession.setSessionId(String.valueOf(session.getPkValue()));
        // A blank socket id is replaced with "dfa" followed by a random UUID with its hyphens
        // removed, 35 characters in all.
        if (StringUtils.isBlank(wsId)) {
            wsId = "dfa" + UUID.randomUUID().toString().replace("-", "");
        }
        chatSession.setWsId(wsId);

        // Stores the session-to-socket mapping so getWs(sessionId) can return it later.
        setWs(chatSession.getSessionId(), chatSession.getWsId());
        return chatSession;
    }

    @Deprecated
    public static void chatStop(ChatStopRequest chatStopRequest) {
        // Clears only the process socket binding; the in-progress flag and the stored entry row
        // are left unchanged.
        removeChatWebSocket(chatStopRequest.getProcessId());
    }

    @Deprecated
    public static Long chatBegin(Long sessionId, String processId, String input,
                            Long gaiProcess, String gaiSessionId) {
        // With no such session, nothing is created and null is returned instead of an entry id.
        DynamicObject session = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession");
        if (session == null) {
            log.error("session not exists, {}", sessionId);
            return null;
        }

        // Preview is the first 10 characters plus "..." when longer, e.g. a 12-character
        // "abcdefghijkl" becomes "abcdefghij..."; null or blank input gives "". The session name
        // is overwritten on every call, so it shows the latest input.
        String inputView = "";
        if (StringUtils.isNotBlank(input)) {
            inputView = input.length() > 10 ? input.substring(0, 10) + "..." : input;
        }
        session.set("name", inputView);
        DynamicObjectCollection chatEntry = session.getDynamicObjectCollection("dfa_chatentry");
        DynamicObject chat = chatEntry.addNew();
        chat.set("input", inputView);
        // The full, untruncated input is kept in input_tag beside the preview.
        chat.set("input_tag", input);
        chat.set("processid", processId);
        chat.set("gaiprocess", gaiProcess);
        chat.set("gaisessionid", gaiSessionId);
        chat.set("chatstatus", ChatStatus.PROCESS.getValue());
        chat.set("begintime", TimeUtils.currentDateTime());
        // 记录追踪ID
        chat.set("monitortraceid", RequestContext.get().getTraceId());

        // Saving the session also saves the new entry row, which is why the entry's key is read
        // only after this call.
        SaveServiceHelper.save(new DynamicObject[]{session});

        // Returns the new entry's primary key as a Long.
        return ConvertUtils.toLong(chat.getPkValue());
    }

    @Deprecated
    public static void chatError(Long sessionId, String processId, String error) {
        // Every failure is logged and swallowed, so an error path that records an error cannot
        // itself throw to the caller.
        try {
            DynamicObject session = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession");
            if (session == null) {
                log.error("【dfa】session not exists, {}", sessionId);
                return;
            }

            DynamicObjectCollection chatEntry = session.getDynamicObjectCollection("dfa_chatentry");
            if (chatEntry == null) {
                log.error("【dfa】chatEntry not exists, {}", sessionId);
                return;
            }
            // Picks the first entry whose processid equals processId; an empty collection gives
            // null.
            DynamicObject chat = CollectionUtils.isNotEmpty(chatEntry) ? chatEntry.stream()
                    .filter(c -> c.getString("processid").equals(processId)).findFirst().orElse(null) : null;
            // With no matching row, one is added so the failure is still recorded.
            if (chat == null) {
                chat = chatEntry.addNew();
                chat.set("processid", processId);
            }
            // 更新追踪ID
            chat.set("monitortraceid", RequestContext.get().getTraceId());
            // Output holds a fixed label while the actual error text goes to output_tag.
            chat.set("output", "智能体异常");
            chat.set("output_tag", error);
            chat.set("chatstatus", ChatStatus.FAIL.getValue());
            chat.set("finishtime", TimeUtils.currentDateTime());
            SaveServiceHelper.save(new DynamicObject[]{session});
        } catch (Exception e) {
            log.error("保存异常对话信息失败", e);
        }
    }

    @Deprecated
    public static void chatFinish(Long sessionId, String processId, String output) {
        try {
            DynamicObject session = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession");
            if (session == null) {
                log.error("session not exists, {}", sessionId);
                return;
            }

            DynamicObjectCollection chatEntry = session.getDynamicObjectCollection("dfa_chatentry");
            // Unlike chatError, a missing entry is only logged; no row is created here.
            if (CollectionUtils.isEmpty(chatEntry)) {
                log.error("chatEntry is empty, {}", sessionId);
                return;
            }

            DynamicObject chat = chatEntry.stream().filter(c -> c.getString("processid").equals(processId))
                    .findFirst().orElse(null);
            if (chat == null) {
                log.error("chat not exists, {}", processId);
                return;
            }
            // Only a row still in PROCESS is marked SUCCESS; a row already FAIL or SUCCESS is left
            // as it is and nothing is saved.
            ChatStatus chatStatus = ChatStatus.getByValue(chat.getString("chatstatus"));
            if (ChatStatus.PROCESS != chatStatus) {
                return;
            }

            chat.set("output", "智能体输出");
            chat.set("output_tag", output);
            chat.set("chatstatus", ChatStatus.SUCCESS.getValue());
            chat.set("finishtime", TimeUtils.currentDateTime());
            SaveServiceHelper.save(new DynamicObject[]{session});

        } catch (Exception e) {
            log.error("保存结束对话信息失败", e);
        }
    }
}
