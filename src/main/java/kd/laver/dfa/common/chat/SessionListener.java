/*
 * Turns chat events for the current ChatContext into per-process cached state and WebSocket "chat"
 * actions. Every event passes a check for a valid current context before any cache work; message,
 * stream and error events go through handleMessageObject, which updates the MessageCacheHolder
 * entry and builds a ChatResponse carrying the cached query scheme, process and relief card.
 * Process, think and relief-card events update only their own part of the cache and send a
 * response without a message. A SUCCESS or ERROR status ends the process: the result is saved
 * through ChatSessionService, then the cache, the process and WebSocket registrations and the
 * current context are cleared.
 */
package kd.laver.dfa.common.chat;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.msgjet.MsgSendFactory;
import kd.laver.dfa.common.chat.entity.ChatContext;
import kd.laver.dfa.common.chat.entity.ChatResponse;
import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.enums.StatusType;
import kd.laver.dfa.common.chat.message.ChatMessage;
import kd.laver.dfa.common.chat.message.ChatMessageCache;
import kd.laver.dfa.common.chat.message.Message;
import kd.laver.dfa.common.chat.message.MessageStatus;
import kd.laver.dfa.common.chat.message.QueryScheme;
import kd.laver.dfa.common.chat.message.ReliefCard;
import kd.laver.dfa.common.chat.session.ChatSessionService;
import kd.laver.dfa.common.chat.session.impl.ChatSessionServiceImpl;
import kd.laver.dfa.common.chat.think.Think;
import kd.laver.dfa.common.entity.json.JsonObject;
import kd.laver.dfa.common.request.ResManagerCustom;
import kd.laver.dfa.common.utils.JsonUtils;
import kd.laver.dfa.common.utils.StringUtils;

/**
 * 会话消息处理
 */
public class SessionListener implements MessageListener {

    public static final Log log = LogFactory.getLog(SessionListener.class);
    private final ChatSessionService chatSessionService = new ChatSessionServiceImpl();

    /**
     * An ERROR status stores the error text and ignores the message; otherwise the stream flag
     * selects the streaming or the regular message store. Either way the returned cache is the
     * updated copy.
     */
    private ChatMessageCache updateMessageCache(String processId, JsonObject message, String errorMessage, StatusType status, boolean stream) {
        if (StatusType.ERROR == status) {
            return MessageCacheHolder.error(processId, errorMessage);
        }

        return stream ?
                MessageCacheHolder.putStreamMessage(processId, message) :
                MessageCacheHolder.putMessage(processId, message);
    }

    /**
     * A null think returns null, and the update helpers return null for a null cache, so the
     * response then carries no process or relief card.
     */
    private ChatMessageCache updateMessageThinkCache(String processId, Think think) {
        if (think == null) {
            return null;
        }

        return MessageCacheHolder.putStreamThink(processId, think);
    }

    /**
     * The first query scheme stored for a process wins: an existing one is returned and the
     * argument is ignored. Example: cached A, passed B returns A; nothing cached, passed B stores
     * and returns B.
     */
    private QueryScheme updateMessageQueryScheme
            (String processId, ChatMessageCache messageCache, QueryScheme queryScheme) {
        if (messageCache == null) {
            return null;
        }
        QueryScheme curQueryScheme = messageCache.getMessage().getQueryScheme();
        if (curQueryScheme != null) {
            return curQueryScheme;
        }
        if (queryScheme != null) {
            messageCache = MessageCacheHolder.putQueryScheme(processId, queryScheme);
            curQueryScheme = messageCache.getMessage().getQueryScheme();
        }
        return curQueryScheme;
    }

    /**
     * Unlike the query scheme, a non-null card always replaces what the cache holds; passing null
     * only reads the current card.
     */
    private ReliefCard updateMessageReliefCard(String processId, ChatMessageCache messageCache, ReliefCard reliefCard) {
        if (messageCache == null) {
            return null;
        }
        ReliefCard curReliefCard = messageCache.getMessage().getReliefCard();
        if (reliefCard != null) {
            messageCache = MessageCacheHolder.putReliefCard(processId, reliefCard);
            curReliefCard = messageCache.getMessage().getReliefCard();
        }
        return curReliefCard;
    }

    /**
     * Same rule as the relief card: a non-null process is stored and read back, while null only
     * reads the cached one.
     */
    private Process updateMessageProcess(String processId, ChatMessageCache messageCache, Process process) {
        if (messageCache == null) {
            return null;
        }
        Process curProcess = messageCache.getMessage().getProcess();
        if (process != null) {
            messageCache = MessageCacheHolder.putProcess(processId, process);
            curProcess = messageCache.getMessage().getProcess();
        }
        return curProcess;
    }

    /**
     * Returns null without a context; status must be non-null because status.getValue() is called,
     * which handleMessageObject guarantees.
     */
    private ChatResponse createChatResponse(ChatContext chatCtx, JsonObject messageObj, QueryScheme queryScheme, String errorMessage, StatusType status, boolean stream) {
        if (chatCtx == null) {
            return null;
        }
        ChatMessageCache messageCache = MessageCacheHolder.getCacheMessage(chatCtx.getProcessId());
        ChatResponse chatResponse = new ChatResponse();
        String processId = chatCtx.getProcessId();
        if (messageObj != null) {
            // The index is read before updateMessageCache adds the message, so the response
            // reports the index as it stood before this message.
            int curMessageIndex = messageCache.getCurMessageIndex();
            messageCache = updateMessageCache(chatCtx.getProcessId(), messageObj, errorMessage, status, stream);
            chatResponse.setMessageIndex(curMessageIndex);
            chatResponse.setMessage(messageObj);
        }

        // When a message was given, these reads use the cache returned by that update and so
        // reflect its write; the process and relief card calls pass null and only read.
        queryScheme = updateMessageQueryScheme(processId, messageCache, queryScheme);
        Process process = updateMessageProcess(processId, messageCache, null);
        ReliefCard reliefCard = updateMessageReliefCard(processId, messageCache, null);
        String sessionId = chatCtx.getSessionId();
        String messageId = chatCtx.getMessageId();
        chatResponse.setQueryScheme(queryScheme);
        chatResponse.setProcess(process);
        chatResponse.setMessageId(messageId);
        chatResponse.setSessionId(sessionId);
        chatResponse.setProcessId(chatCtx.getProcessId());
        chatResponse.setStatus(status.getValue());
        chatResponse.setErrorMessage(errorMessage);
        chatResponse.setEstimate(reliefCard);
        chatResponse.setTimestamp(Clock.systemDefaultZone().millis());

        return chatResponse;
    }

    /**
     * Only ERROR and SUCCESS end a process; any other status leaves the cache, the registrations
     * and the context in place so further events keep arriving.
     */
    private void afterHandleMessage(ChatContext chatCtx, StatusType status, String errorMessage) {
        ChatMessageCache messageCache = MessageCacheHolder.getCacheMessage(chatCtx.getProcessId());
        switch (status) {
            // 处理错误处理
            case ERROR:
                // 消息保存错误信息
                this.chatSessionService.chatFail(
                        chatCtx.getSessionIdL(),
                        chatCtx.getProcessId(),
                        new ChatMessage(new ArrayList<>(), errorMessage)
                );
                // Cleanup runs after the session is saved: the cache entry, the process and
                // WebSocket registrations and the current context are all cleared.
                MessageCacheHolder.clearCache(chatCtx.getProcessId());
                SessionServiceHelper.removeChatProcess(chatCtx.getProcessId());
                SessionServiceHelper.removeChatWebSocket(chatCtx.getProcessId());
                ChatContext.clearCurrent();
                break;

            // 消息成功处理
            case SUCCESS:
                // 消息保存
                if (messageCache!=null && messageCache.getMessage()!=null){
                    this.chatSessionService.chatComplete(
                            chatCtx.getSessionIdL(),
                            chatCtx.getProcessId(),
                            messageCache.getMessage()
                    );
                }

                MessageCacheHolder.clearCache(chatCtx.getProcessId());
                SessionServiceHelper.removeChatProcess(chatCtx.getProcessId());
                SessionServiceHelper.removeChatWebSocket(chatCtx.getProcessId());
                ChatContext.clearCurrent();
                break;
            default:
        }
    }

    private void handleMessageObject(QueryScheme queryScheme, JsonObject messageObj, String errorMessage, StatusType status, boolean stream) {
        // Events without a status or without a valid current context are dropped before any
        // logging or cache work.
        if (status == null || ChatContext.notCurrent() || ChatContext.getCurrent().notValid()) {
            return;
        }

        if (log.isInfoEnabled()) {
            log.info(
                    "kd.laver.dfa.chat.business.message.SessionListener#execMessage#params.\n" +
                            "title:{}. \n" +
                            "message:{}.\n" +
                            "errorMessage:{}. \n" +
                            "status:{}",
                    JsonUtils.serializeObject(queryScheme),
                    JsonUtils.serializeObject(messageObj),
                    errorMessage, status.getValue()
            );
        }
        // An ERROR with blank text gets a localized default message, so the saved failure and the
        // response never carry empty error text.
        if (StatusType.ERROR == status && StringUtils.isBlank(errorMessage)) {
            errorMessage = ResManagerCustom.loadKDString(
                    "助手出现内部异常，请联系系统管理员处理",
                    "SessionListener_0",
                    "laver-dfa-service"
            );
        }

        ChatContext chatCtx = ChatContext.getCurrent();
        if (chatCtx == null) {
            return;
        }

        // The response is built, and the cache updated, before the notProcess check, so a message
        // is recorded even when the process is no longer registered and nothing is sent.
        ChatResponse chatResponse = this.createChatResponse(chatCtx, messageObj, queryScheme, errorMessage, status, stream);

        if (SessionServiceHelper.notProcess(chatCtx.getProcessId())) {
            return;
        }

        // Sending must come before afterHandleMessage, since the send looks up the WebSocket
        // registration that the cleanup removes.
        sendWebSocketChatAction(chatCtx, chatResponse);

        this.afterHandleMessage(chatCtx, status, errorMessage);
    }

    /**
     * The envelope always reports status true and code "200"; the actual outcome travels in the
     * ChatResponse status and errorMessage.
     */
    public static void sendWebSocketChatAction(ChatContext chatCtx, ChatResponse chatResponse) {
        JsonObject result = new JsonObject();
        result.put("status", true);
        result.put("errorCode", "200");
        result.put("message", "success");
        result.put("data", chatResponse);
        sendWebSocketAction(chatCtx, "chat", result);
    }

    /**
     * Resolves the WebSocket identifier registered for the process id; with none, or with a null
     * message, it only logs a warning. The payload is a one-element JSON array holding {"a":
     * actionName, "p": [message]}.
     */
    public static void sendWebSocketAction(ChatContext chatCtx, String actionName, Object message) {
        String wsIdentify = SessionServiceHelper.getChatWebSocket(chatCtx.getProcessId());
        if (!StringUtils.isNotBlank(wsIdentify) || message == null) {
            log.warn(
                    "kd.laver.dfa.chat.business.message.SessionListener#sendWebSocketChatMessage is null." +
                            "RequestId:{}, processId:{}",
                    RequestContext.get().getRequestId(), chatCtx.getProcessId()
            );
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.put("a", actionName);
        jsonObject.put("p", Collections.singletonList(message));
        MsgSendFactory.getSender().send(wsIdentify, JsonUtils.serializeObject(Collections.singletonList(jsonObject)));
    }

    private void handleMessage(QueryScheme queryScheme, Message message, String errorMessage, StatusType status, boolean stream) {
        // A Message is serialized and parsed back into a JsonObject, so both handle overloads
        // share the JsonObject path.
        JsonObject messageObj = message != null ? JsonObject.parse(JsonUtils.serializeObject(message)) : null;
        handleMessageObject(queryScheme, messageObj, errorMessage, status, stream);
    }

    @Override
    public void handleProcess(Process process) {
        if (process == null || ChatContext.notCurrent() || ChatContext.getCurrent().notValid()) {
            return;
        }

        ChatContext context = ChatContext.getCurrent();
        String sessionId = context.getSessionId();
        String messageId = context.getMessageId();
        String processId = context.getProcessId();
        // Progress events for a process that is no longer registered are dropped before the cache
        // is touched.
        if (SessionServiceHelper.notProcess(processId)) {
            return;
        }

        ChatMessageCache messageCache = MessageCacheHolder.getCacheMessage(processId);

        // The relief card is read from the cache loaded above, before the process is stored; this
        // response carries no status or message.
        ReliefCard reliefCard = updateMessageReliefCard(processId, messageCache, null);
        process = updateMessageProcess(processId, messageCache, process);

        ChatResponse chatResponse = new ChatResponse();
        chatResponse.setMessageId(messageId);
        chatResponse.setSessionId(sessionId);
        chatResponse.setProcessId(context.getProcessId());
        chatResponse.setTimestamp(Clock.systemDefaultZone().millis());
        chatResponse.setProcess(process);
        chatResponse.setEstimate(reliefCard);

        sendWebSocketChatAction(context, chatResponse);

    }

    @Override
    public void handleThink(Think think) {
        if (think == null || think.getData() == null || ChatContext.notCurrent() || ChatContext.getCurrent().notValid()) {
            return;
        }
        ChatContext chatCtx = ChatContext.getCurrent();
        String sessionId = chatCtx.getSessionId();
        String messageId = chatCtx.getMessageId();
        String processId = chatCtx.getProcessId();

        // Storing the think first means the process and relief card below come from the cache
        // after this write; the response is always marked LOADING.
        ChatMessageCache messageCache = updateMessageThinkCache(processId, think);

        Process process = updateMessageProcess(processId, messageCache, null);

        ReliefCard reliefCard = updateMessageReliefCard(processId, messageCache, null);

        ChatResponse chatResponse = new ChatResponse();
        chatResponse.setMessageId(messageId);
        chatResponse.setSessionId(sessionId);
        chatResponse.setProcessId(processId);
        chatResponse.setProcess(process);
        chatResponse.setEstimate(reliefCard);
        chatResponse.setStatus(StatusType.LOADING.getValue());
        chatResponse.setTimestamp(Clock.systemDefaultZone().millis());
        chatResponse.setThink(think);

        sendWebSocketChatAction(ChatContext.getCurrent(), chatResponse);
    }

    @Override
    public void handle(QueryScheme queryScheme, JsonObject message, StatusType status) {
        // The message is marked successful before handling, so it must be non-null; the status
        // argument still decides whether the process ends.
        message.put("status", MessageStatus.SUCCESS.getValue());
        this.handleMessageObject(queryScheme, message, "", status, false);
    }

    @Override
    public void handle(QueryScheme queryScheme, Message message, StatusType status) {
        message.setStatus(MessageStatus.SUCCESS.getValue());
        this.handleMessage(queryScheme, message, "", status, false);
    }

    @Override
    public void handleStream(Message message, StatusType status) {
        // Streamed chunks carry no query scheme and are appended through the stream store; their
        // status is not overridden.
        this.handleMessage(null, message, "", status, true);
    }

    @Override
    public void handleError(String errorMessage) {
        // With no message, createChatResponse skips the cache write, so the error text reaches the
        // response and ChatSessionService but not the cached message.
        this.handleMessage(null, null, errorMessage, StatusType.ERROR, false);
    }

    @Override
    public void handleReliefCard(ReliefCard reliefCard) {
        if (reliefCard == null || ChatContext.notCurrent() || ChatContext.getCurrent().notValid()) {
            return;
        }
        ChatContext chatCtx = ChatContext.getCurrent();
        String sessionId = chatCtx.getSessionId();
        String messageId = chatCtx.getMessageId();
        String processId = chatCtx.getProcessId();
        if (SessionServiceHelper.notProcess(processId)) {
            return;
        }

        ChatMessageCache messageCache = MessageCacheHolder.getCacheMessage(processId);

        // The process is only read; the card is then stored and read back, replacing any earlier
        // one.
        Process process = updateMessageProcess(processId, messageCache, null);

        reliefCard = updateMessageReliefCard(processId, messageCache, reliefCard);

        ChatResponse chatResponse = new ChatResponse();
        chatResponse.setMessageId(messageId);
        chatResponse.setSessionId(sessionId);
        chatResponse.setProcessId(processId);
        chatResponse.setProcess(process);
        chatResponse.setEstimate(reliefCard);
        chatResponse.setStatus(StatusType.LOADING.getValue());
        chatResponse.setTimestamp(Clock.systemDefaultZone().millis());

        sendWebSocketChatAction(ChatContext.getCurrent(), chatResponse);
    }
}
