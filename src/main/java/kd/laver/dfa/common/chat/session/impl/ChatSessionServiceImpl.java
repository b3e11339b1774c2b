/*
 * Persists chat sessions as dfa_chatsession records, each holding a collection of dfa_chatmessage
 * entries. A session is created or resumed and bound to a websocket client id. Each exchange then
 * adds, through chatProcess, a user entry and an agent placeholder in processing state. Later,
 * chatFail, chatComplete or chatStop fill that placeholder, found by process id, with the
 * serialized ChatMessage and a final status. History is read back in pages by message seq and
 * converted to MessageItem objects.
 */
package kd.laver.dfa.common.chat.session.impl;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.laver.dfa.common.chat.SessionServiceHelper;
import kd.laver.dfa.common.chat.entity.ChatHistoryDTO;
import kd.laver.dfa.common.chat.entity.ChatSession;
import kd.laver.dfa.common.chat.enums.ChatStatus;
import kd.laver.dfa.common.chat.enums.ChatUserType;
import kd.laver.dfa.common.chat.message.ChatMessage;
import kd.laver.dfa.common.chat.message.MessageData;
import kd.laver.dfa.common.chat.session.ChatSessionService;
import kd.laver.dfa.common.user.UserCtx;
import kd.laver.dfa.common.utils.CollectionUtils;
import kd.laver.dfa.common.utils.ConvertUtils;
import kd.laver.dfa.common.utils.JsonUtils;
import kd.laver.dfa.common.utils.StringUtils;
import kd.laver.dfa.common.utils.TimeUtils;

public class ChatSessionServiceImpl implements ChatSessionService {

    private static final Log log = LogFactory.getLog(ChatSessionServiceImpl.class);

    /**
     * Builds a client id from a fixed prefix and a UUID without hyphens, giving 35 characters.
     */
    private String genWsId() {
        return "dfa" + UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public ChatSession newSession(String wsId) {
        // Creates a session owned by the current user, numbered from a freshly generated long id,
        // for example SESSION-123.
        DynamicObject session = BusinessDataServiceHelper.newDynamicObject("dfa_chatsession");
        session.set("user", UserCtx.get().getUserId());
        session.set("username", UserCtx.get().getUserName());
        session.set("number", String.format("SESSION-%s", IDService.get().genLongId()));
        session.set("status", "C");
        session.set("enable", "1");
        // Any save failure becomes a business exception with a fixed message, and the original
        // exception is not attached.
        try {
            SaveServiceHelper.save(new DynamicObject[]{session});
        } catch (Exception e) {
            throw new KDBizException("开始会话异常，请联系系统管理员处理");
        }
        // A blank client id is replaced by a generated one, and that id is returned to the caller
        // inside ChatSession.
        if (StringUtils.isBlank(wsId)) {
            wsId = genWsId();
        }
        // The primary key is only available after the save above. It is cast to long, which
        // requires the key to be a Long.
        long sessionIdL = (long) session.getPkValue();
        String sessionIdStr = String.valueOf(sessionIdL);
        // Records which client id serves this session before both ids are returned.
        SessionServiceHelper.setWs(sessionIdStr, wsId);
        return new ChatSession(sessionIdStr, wsId);
    }

    @Override
    public ChatSession startSession(long sessionId, String wsId) {
        // Resumes an existing session under the given or a newly generated client id. Unlike
        // newSession, nothing is saved.
        DynamicObject session = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession");
        if (StringUtils.isBlank(wsId)) {
            wsId = genWsId();
        }
        long sessionIdL = (long) session.getPkValue();
        String sessionIdStr = String.valueOf(sessionIdL);
        SessionServiceHelper.setWs(sessionIdStr, wsId);
        return new ChatSession(sessionIdStr, wsId);
    }

    @Override
    public long chatProcess(long sessionId, String processId, MessageData input) {
        // Returns 0 as "no message id" when the session cannot be loaded.
        DynamicObject session = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession");
        if (session == null) {
            log.error("session not exists, {}", sessionId);
            return 0L;
        }
        DynamicObjectCollection chatMessage = session.getDynamicObjectCollection("dfa_chatmessage");
        // Reads seq and parent id from the last entry in the collection. For example, if the last
        // seq is 4, the user entry gets 5 and the agent placeholder gets 6. An empty session
        // starts with the user entry at seq 1 and parent 0.
        int maxSeq = CollectionUtils.isEmpty(chatMessage) ? 0 : chatMessage.get(chatMessage.size() - 1).getInt("seq");
        long parentId = CollectionUtils.isEmpty(chatMessage) ? 0 : chatMessage.get(chatMessage.size() - 1).getLong("id");
        Date now = TimeUtils.currentDateTime();
        // 用户会话记录
        DynamicObject userMessage = chatMessage.addNew();
        long userMessageId = IDService.get().genLongId();
        userMessage.set("id", userMessageId);
        userMessage.set("seq", ++maxSeq);
        userMessage.set("parentmsg", parentId);
        userMessage.set("process", processId);
        // Stores a fixed label as content. The actual input is kept as JSON in content_tag and
        // parsed back as MessageData in history.
        userMessage.set("content", "用户输入");
        userMessage.set("content_tag", JsonUtils.serializeObject(input));
        userMessage.set("msg_status", ChatStatus.SUCCESS.getValue());
        userMessage.set("user_type", ChatUserType.USER.getValue());
        userMessage.set("start_time", now);
        userMessage.set("end_time", now);

        // Chains the agent placeholder to the user entry just added, so parentmsg links each reply
        // to its question.
        parentId = userMessageId;

        // 智能体处理中的会话记录占位，便于异常时处理
        DynamicObject agentMessage = chatMessage.addNew();
        long agentMessageId = IDService.get().genLongId();
        agentMessage.set("id", agentMessageId);
        agentMessage.set("seq", ++maxSeq);
        agentMessage.set("parentmsg", parentId);
        agentMessage.set("process", processId);
        agentMessage.set("msg_status", ChatStatus.PROCESS.getValue());
        agentMessage.set("user_type", ChatUserType.AGENT.getValue());
        agentMessage.set("start_time", TimeUtils.currentDateTime());
        // Saving the whole session persists both new entries in one call.
        SaveServiceHelper.save(new DynamicObject[]{session});
        // Returns the agent placeholder id, not the user entry id.
        return ConvertUtils.toLong(agentMessage.getPkValue());
    }

    /**
     * Shared finish step for fail, complete and stop. A PROCESS target is ignored, and every error
     * is logged instead of thrown, so ending a chat never fails for the caller.
     */
    private void chatEnd(long sessionId, String processId, ChatStatus chatStatus, String summary, ChatMessage output) {
        if (chatStatus == ChatStatus.PROCESS) {
            return;
        }
        try {
            DynamicObject dyChatSession = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession");
            if (dyChatSession == null) {
                log.error("[dfa]chat session not exists, session id {}", sessionId);
                return;
            }
            DynamicObjectCollection chatMessageCollection = dyChatSession.getDynamicObjectCollection("dfa_chatmessage");
            if (CollectionUtils.isEmpty(chatMessageCollection)) {
                log.error("chatMessageCollection is empty, {}", sessionId);
                return;
            }
            // 按对话id查找智能体的占位消息
            DynamicObject chatMessage = chatMessageCollection.stream().filter(c -> {
                // Matching on both process id and agent type skips the user entry that has the
                // same process id. Only the first match is updated.
                return processId.equals(c.getString("process")) && ChatUserType.AGENT.getValue().equalsIgnoreCase(c.getString("user_type"));
            }).findFirst().orElse(null);
            if (chatMessage == null) {
                log.error("chat not exists, messageId:{}", sessionId);
                return;
            }
            // Only a placeholder still in processing state is updated. The first of fail, complete
            // or stop therefore wins, and later calls for the same process do nothing. An
            // unreadable status gives null and is also skipped.
            ChatStatus currentStatus = ChatStatus.getByValue(chatMessage.getString("msg_status"));
            if (currentStatus != ChatStatus.PROCESS) {
                // 消息不是处理中，不处理
                return;
            }
            // Content receives a fixed summary text, while content_tag receives the full output
            // JSON that history deserializes into a ChatMessage.
            String outputStr = JsonUtils.serializeObject(output);
            chatMessage.set("content", summary);
            chatMessage.set("content_tag", outputStr);
            chatMessage.set("msg_status", chatStatus.getValue());
            chatMessage.set("end_time", TimeUtils.currentDateTime());
            SaveServiceHelper.save(new DynamicObject[]{dyChatSession});
        } catch (Exception e) {
            log.error("保存异常对话信息失败", e);
        }
    }

    @Override
    public void chatFail(long sessionId, String processId, ChatMessage output) {
        this.chatEnd(sessionId, processId, ChatStatus.FAIL, "智能体执行异常", output);
    }

    @Override
    public void chatComplete(long sessionId, String processId, ChatMessage output) {
        this.chatEnd(sessionId, processId, ChatStatus.SUCCESS, "智能体执行完成", output);
    }

    @Override
    public void chatStop(long sessionId, String processId, ChatMessage output) {
        this.chatEnd(sessionId, processId, ChatStatus.STOP, "智能体执行停止", output);
    }

    @Override
    public ChatHistoryDTO getChatHistory(long sessionId, int cursor, int batchSize) {
        // Selecting by session id returns one row per message entry, with the session's own fields
        // repeated on each row.
        QFilter qFilter = new QFilter("id", "=", sessionId);
        // A cursor of 0 or less starts from the newest message. Cursor 10 returns only seq 9 and
        // below.
        if (cursor > 0) {
            qFilter.and(new QFilter("dfa_chatmessage.seq", "<", cursor));
        }
        // Newest first, so the batchSize limit keeps the latest messages before the cursor. Items
        // are re-sorted ascending below.
        String orderBys = "dfa_chatmessage.seq desc";
        String selectFields = "user, id, " +
                "dfa_chatmessage.id entryid, dfa_chatmessage.parentmsg parentmsg, dfa_chatmessage.seq seq, " +
                "dfa_chatmessage.process process, dfa_chatmessage.msg_status msg_status, dfa_chatmessage.start_time start_time, " +
                "dfa_chatmessage.user_type user_type, dfa_chatmessage.content_tag content_tag";
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("dfa_chatsession",
                selectFields,
                new QFilter[]{qFilter},
                orderBys,
                batchSize);
        ChatHistoryDTO chatHistoryDTO = new ChatHistoryDTO();
        // 无会话记录
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            chatHistoryDTO.setHasMore(false);
            chatHistoryDTO.setMessageList(new ArrayList<>());
            return chatHistoryDTO;
        }
        DynamicObject firstMessage = dynamicObjects.get(0);
        // Every row belongs to the same session, so the owner can be taken from the first row.
        String userId = firstMessage.getString("user");
        chatHistoryDTO.setUserId(userId);
        // More pages exist while the oldest returned seq is above 1. For example, rows with seq 9
        // down to 5 give true, and a page reaching seq 1 gives false.
        boolean hasMore = dynamicObjects.get(dynamicObjects.size() - 1).getInt("seq") > 1;
        // Rows with an unknown user type are dropped, so a page may hold fewer items than
        // batchSize. The remaining items are returned in ascending seq order.
        List<ChatHistoryDTO.MessageItem> messageItems = dynamicObjects.stream()
                .map(this::convert2MessageItem)
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(ChatHistoryDTO.MessageItem::getSeq))
                .collect(Collectors.toList());
        chatHistoryDTO.setHasMore(hasMore);
        chatHistoryDTO.setMessageList(messageItems);
        return chatHistoryDTO;
    }

    private ChatHistoryDTO.MessageItem convert2MessageItem(DynamicObject chatMessage) {
        if (chatMessage == null) {
            return null;
        }
        ChatHistoryDTO.MessageItem messageItem = new ChatHistoryDTO.MessageItem();
        // entryid is the message entry id and id is the session id, following the aliases in the
        // select list.
        messageItem.setMessageId(chatMessage.getLong("entryid"));
        messageItem.setSessionId(chatMessage.getLong("id"));
        messageItem.setParentMessageId(chatMessage.getLong("parentmsg"));
        messageItem.setSeq(chatMessage.getInt("seq"));
        messageItem.setProcessId(chatMessage.getString("process"));
        messageItem.setMessageStatus(chatMessage.getString("msg_status"));
        // A missing start time becomes 0 rather than null.
        messageItem.setCreateTime(chatMessage.getDate("start_time") == null ? 0 : chatMessage.getDate("start_time").getTime());
        ChatUserType userType = ChatUserType.getByValue(chatMessage.getString("user_type"));
        if (userType == null) {
            // 解析异常，不合法的userType，返回null
            return null;
        }
        // Agent rows carry a serialized ChatMessage and user rows a MessageData. A blank
        // content_tag, such as on a placeholder still processing, leaves the field null.
        if (userType == ChatUserType.AGENT) {
            String agentOutput = chatMessage.getString("content_tag");
            if (StringUtils.isNotBlank(agentOutput)) {
                messageItem.setAgentOutput(JsonUtils.deserializeObject(agentOutput, new TypeReference<ChatMessage>() {
                }));
            }
        } else if (userType == ChatUserType.USER) {
            String userInput = chatMessage.getString("content_tag");
            if (StringUtils.isNotBlank(userInput)) {
                messageItem.setUserInput(JsonUtils.deserializeObject(userInput, new TypeReference<MessageData>() {
                }));
            }
        }
        messageItem.setUserType(userType.getValue());
        return messageItem;
    }
}
