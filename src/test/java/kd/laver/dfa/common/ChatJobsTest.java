/*
 * Tests the chat flow across ChatSessionServiceImpl, MessageManager, SessionServiceHelper and
 * ChatContext. The session service stores user and agent message rows on a session. MessageManager
 * pushes each update to the websocket bound to the current process and, when a success or error
 * ends the turn, saves the merged answer into the agent row. host() runs before every test and
 * resets the thread-bound request and user contexts. liveTurn() sets up what a push needs, in a
 * fixed order: session, process rows, chat context, registered process and bound websocket.
 * payloads() and agentMessage() read back the sent payloads and the saved row.
 */
package kd.laver.dfa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.laver.dfa.common.chat.ChatStopRequest;
import kd.laver.dfa.common.chat.MessageCacheHolder;
import kd.laver.dfa.common.chat.MessageManager;
import kd.laver.dfa.common.chat.SessionServiceHelper;
import kd.laver.dfa.common.chat.entity.ChatContext;
import kd.laver.dfa.common.chat.entity.ChatHistoryDTO;
import kd.laver.dfa.common.chat.entity.ChatRequest;
import kd.laver.dfa.common.chat.entity.ChatSession;
import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.enums.ChatPhase;
import kd.laver.dfa.common.chat.enums.StatusType;
import kd.laver.dfa.common.chat.message.ChatMessage;
import kd.laver.dfa.common.chat.message.Message;
import kd.laver.dfa.common.chat.message.MessageData;
import kd.laver.dfa.common.chat.message.QueryScheme;
import kd.laver.dfa.common.chat.message.ReliefCard;
import kd.laver.dfa.common.chat.session.impl.ChatSessionServiceImpl;
import kd.laver.dfa.common.chat.think.Think;
import kd.laver.dfa.common.chat.think.ThinkData;
import kd.laver.dfa.common.entity.json.JsonArray;
import kd.laver.dfa.common.entity.json.JsonObject;
import kd.laver.dfa.common.user.UserCtx;
import kd.laver.dfa.common.utils.JsonUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatJobsTest {
    /**
     * One service object per test instance; JUnit Jupiter creates a new instance for each test
     * method by default, and the rows the service writes are read back through
     * BusinessDataServiceHelper rather than from this object.
     */
    private final ChatSessionServiceImpl sessions = new ChatSessionServiceImpl();

    @BeforeEach
    void host() {
        // Clearing both thread-bound contexts before creating user 1001 keeps a context or user
        // left by an earlier test on this thread from being picked up; ChatContext.create later
        // keys on the request id taken from RequestContext.
        RequestContext.remove();
        UserCtx.remove();
        UserCtx.create("1001", "analyst", Lang.zh_CN, "default", false, false);
    }

    /**
     * Wraps plain text as MessageData, the shape chatProcess takes as user input.
     */
    private static MessageData input(String text) {
        MessageData data = new MessageData();
        data.setText(text);
        return data;
    }

    /**
     * Builds a message of type "text" whose status string comes from the given StatusType; the
     * push calls take a separate status argument, and the payload's top-level status follows that
     * argument.
     */
    private static Message text(String text, StatusType status) {
        Message message = new Message();
        message.setType("text");
        message.setStatus(status.getValue());
        message.setData(input(text));
        return message;
    }

    /**
     * A session with one user turn, a chat context for this request, the process registered and
     * bound to a websocket of its own.
     */
    private String[] liveTurn() {
        ChatSession session = sessions.newSession("ws-" + UUID.randomUUID());
        String processId = "p-" + UUID.randomUUID();
        // Writes the user row and an agent placeholder row for processId; MessageManager later
        // saves its result into that agent row, which agentMessage() finds.
        sessions.chatProcess(Long.parseLong(session.getSessionId()), processId, input("收入？"));
        ChatRequest request = new ChatRequest();
        request.setSessionId(session.getSessionId());
        request.setProcessId(processId);
        // Keying the context on this thread's request id is what lets the static MessageManager
        // calls find the current turn without being passed it.
        ChatContext.create(RequestContext.get().getRequestId(), "1001", "gai-1", request);
        // Registration and websocket binding are both needed before a push is sent;
        // pushesWithoutContextOrRegisteredProcessSendNothing shows that once the process is
        // removed, nothing reaches the outbox.
        SessionServiceHelper.processChat(processId);
        SessionServiceHelper.bindWsId(processId, session.getWsId());
        // Index 0 holds the session id, index 1 the process id and index 2 the websocket id; the
        // tests rely on this order.
        return new String[]{session.getSessionId(), processId, session.getWsId()};
    }

    private static List<JsonObject> payloads(String wsId) {
        // Each outbox entry is a JSON array whose first element is the envelope; its "a" must be
        // "chat" and its first "p" element must carry errorCode "200". Only that element's "data"
        // is returned, in send order.
        return MsgSendFactory.getSender().getOutbox(wsId).stream().map(payload -> {
            JsonObject envelope = JsonArray.parse(payload).getJsonObject(0);
            assertEquals("chat", envelope.getString("a"));
            JsonObject result = envelope.getJsonArray("p").getJsonObject(0);
            assertEquals("200", result.getString("errorCode"));
            return result.getJsonObject("data");
        }).collect(Collectors.toList());
    }

    private static DynamicObject agentMessage(String sessionId) {
        // reduce((a, b) -> b) keeps the last row with user_type "agent" in collection order, which
        // is the newest turn's agent row, or null when there is none.
        return BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(sessionId), "dfa_chatsession")
                .getDynamicObjectCollection("dfa_chatmessage").stream()
                .filter(m -> "agent".equals(m.getString("user_type"))).reduce((a, b) -> b).orElse(null);
    }

    @Test
    void sessionsKeepTurnsAndHistoryPagesBackBySeq() {
        ChatSession named = sessions.newSession("ws-1");
        assertEquals("ws-1", named.getWsId());
        assertEquals("ws-1", SessionServiceHelper.getWs(named.getSessionId()));
        // A blank ws id is replaced by a generated one: "dfa" followed by 32 lowercase hex digits.
        ChatSession generated = sessions.newSession(" ");
        assertTrue(generated.getWsId().matches("dfa[0-9a-f]{32}"));
        // startSession on an existing session rebinds it to a new websocket, and the lookup by
        // session id follows the change.
        assertEquals("ws-2", sessions.startSession(Long.parseLong(named.getSessionId()), "ws-2").getWsId());
        assertEquals("ws-2", SessionServiceHelper.getWs(named.getSessionId()));

        long sessionId = Long.parseLong(named.getSessionId());
        // chatProcess returns the id of the agent placeholder row it creates, and the second turn
        // gets a larger id.
        long firstAgent = sessions.chatProcess(sessionId, "p1", input("第一问"));
        ChatMessage answer = new ChatMessage(Collections.singletonList(JsonObject.parse("{\"type\":\"text\",\"data\":{\"text\":\"第一答\"}}")), "");
        sessions.chatComplete(sessionId, "p1", answer);
        long secondAgent = sessions.chatProcess(sessionId, "p2", input("第二问"));
        assertTrue(secondAgent > firstAgent);

        List<DynamicObject> rows = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession")
                .getDynamicObjectCollection("dfa_chatmessage");
        // Two turns make four rows, user then agent, with seq 1 to 4; each row's parentmsg is the
        // previous row's id and the first row's is 0, so the rows form one chain.
        assertEquals(Arrays.asList(1, 2, 3, 4), rows.stream().map(r -> r.getInt("seq")).collect(Collectors.toList()));
        assertEquals(0L, rows.get(0).getLong("parentmsg"));
        for (int i = 1; i < 4; i++) {
            assertEquals(rows.get(i - 1).getLong("id"), rows.get(i).getLong("parentmsg"));
        }
        // The second agent row keeps "1" because p2 was never completed, while the completed first
        // answer reads "2" further down.
        assertEquals("1", rows.get(3).getString("msg_status"));
        assertEquals(secondAgent, rows.get(3).getLong("id"));

        // Start 0 with page size 2 returns the newest page, seq 3 and 4, with hasMore true because
        // seq 1 and 2 remain.
        ChatHistoryDTO latest = sessions.getChatHistory(sessionId, 0, 2);
        assertTrue(latest.isHasMore());
        assertEquals("1001", latest.getUserId());
        assertEquals(Arrays.asList(3, 4), latest.getMessageList().stream().map(ChatHistoryDTO.MessageItem::getSeq).collect(Collectors.toList()));
        assertEquals("第二问", latest.getMessageList().get(0).getUserInput().getText());
        // Passing seq 3 pages backwards to the rows before it; seq 1 and 2 are all that is left,
        // so hasMore is false.
        ChatHistoryDTO earlier = sessions.getChatHistory(sessionId, 3, 2);
        assertTrue(!earlier.isHasMore());
        assertEquals(Arrays.asList(1, 2), earlier.getMessageList().stream().map(ChatHistoryDTO.MessageItem::getSeq).collect(Collectors.toList()));
        assertEquals("第一答", earlier.getMessageList().get(1).getAgentOutput().getMessages().get(0).getJsonObject("data").getString("text"));
        assertEquals("2", earlier.getMessageList().get(1).getMessageStatus());
        // An unknown session id yields an empty message list rather than an error.
        assertTrue(sessions.getChatHistory(-1L, 0, 5).getMessageList().isEmpty());
    }

    @Test
    void onlyAProcessPlaceholderIsEnded() {
        long sessionId = Long.parseLong(sessions.newSession("ws").getSessionId());
        sessions.chatProcess(sessionId, "p1", input("问"));
        // Stop, fail and complete arrive for the same process in that order, and only the first
        // changes the agent row: the row keeps the stop status "4", the stop content and the stop
        // reason in content_tag.
        sessions.chatStop(sessionId, "p1", new ChatMessage(Collections.emptyList(), "停"));
        sessions.chatFail(sessionId, "p1", new ChatMessage(Collections.emptyList(), "坏"));
        sessions.chatComplete(sessionId, "p1", new ChatMessage(Collections.emptyList(), ""));
        DynamicObject agent = agentMessage(String.valueOf(sessionId));
        assertEquals("4", agent.getString("msg_status"));
        assertEquals("智能体执行停止", agent.getString("content"));
        assertTrue(agent.getString("content_tag").contains("停"));
    }

    @Test
    void liveTurnPushesEachUpdateAndSavesTheMergedAnswer() {
        String[] turn = liveTurn();
        String sessionId = turn[0];
        String processId = turn[1];
        String wsId = turn[2];

        Process process = new Process();
        process.setDesc("查询收入");
        MessageManager.pushProcess(process);
        Think think = new Think();
        // The same Think object is pushed twice with different text. Each payload carries only
        // that push's chunk (sent[2] holds the second), while the cached message appends both
        // chunks, as the check after the stream shows.
        think.setStatus(StatusType.LOADING.getValue());
        ThinkData thinkData = new ThinkData();
        thinkData.setText("先看");
        think.setData(thinkData);
        MessageManager.pushThink(think);
        thinkData.setText("收入");
        MessageManager.pushThink(think);
        ReliefCard card = new ReliefCard();
        card.setTable(JsonObject.parse("{\"name\":\"收入表\"}"));
        // A relief card is sent under the key "estimate".
        MessageManager.pushReliefCard(card);
        MessageManager.pushStream(text("收入 150，", StatusType.LOADING), StatusType.LOADING);
        // A whole-message push while a stream is open is refused with KDBizException and sends
        // nothing, so the payload count stays at seven.
        assertThrows(KDBizException.class, () -> MessageManager.push(text("整条", StatusType.LOADING), StatusType.LOADING));
        MessageManager.pushStream(text("增长 11%", StatusType.LOADING), StatusType.LOADING);
        assertEquals("先看收入", MessageCacheHolder.getCacheMessage(processId).getMessage().getThink().getData().getText());
        // An empty chunk with SUCCESS closes the stream and ends the turn, producing the seventh
        // payload.
        MessageManager.pushStream(text("", StatusType.SUCCESS), StatusType.SUCCESS);

        List<JsonObject> sent = payloads(wsId);
        // The seven payloads in order: process, two thinks, card, two stream chunks, success.
        assertEquals(7, sent.size());
        assertEquals("查询收入", sent.get(0).getJsonObject("process").getString("desc"));
        assertEquals("loading", sent.get(1).getString("status"));
        assertEquals("收入", sent.get(2).getJsonObject("think").getJsonObject("data").getString("text"));
        assertEquals("收入表", sent.get(3).getJsonObject("estimate").getJsonObject("table").getString("name"));
        assertEquals("收入 150，", sent.get(4).getJsonObject("message").getJsonObject("data").getString("text"));
        assertEquals("success", sent.get(6).getString("status"));
        assertEquals(processId, sent.get(6).getString("processId"));

        DynamicObject agent = agentMessage(sessionId);
        // The agent row is saved as "2", and content_tag holds the merged stream text, the merged
        // think and the process.
        assertEquals("2", agent.getString("msg_status"));
        JsonObject saved = JsonObject.parse(agent.getString("content_tag"));
        assertEquals("收入 150，增长 11%", saved.getJsonArray("messages").getJsonObject(0).getJsonObject("data").getString("text"));
        assertEquals("先看收入", saved.getJsonObject("think").getJsonObject("data").getString("text"));
        assertEquals("查询收入", saved.getJsonObject("process").getString("desc"));

        // Ending the turn unregisters the process, unbinds its websocket and detaches the chat
        // context.
        assertTrue(SessionServiceHelper.notProcess(processId));
        assertNull(SessionServiceHelper.getChatWebSocket(processId));
        assertTrue(ChatContext.notCurrent());
        // Pushes made after the end are dropped without an error, so the outbox still holds seven
        // entries.
        MessageManager.pushError("late");
        MessageManager.pushProcess(process);
        assertEquals(7, MsgSendFactory.getSender().getOutbox(wsId).size());
    }

    @Test
    void theFirstQuerySchemeWinsAndSuccessSavesTheTurn() {
        String[] turn = liveTurn();
        QueryScheme first = new QueryScheme();
        first.setTitle("按季度");
        QueryScheme second = new QueryScheme();
        second.setTitle("按月");
        // The first push carries the scheme "按季度" together with a whole text message; LOADING sets
        // the payload's top-level status, while the message itself goes out as "success".
        MessageManager.push(first, text("查询中", StatusType.LOADING), StatusType.LOADING);
        // The second push brings another scheme with SUCCESS, but both the payload and the saved
        // turn keep the first scheme; its message is the turn's second, so messageIndex is 2.
        MessageManager.push(second, JsonObject.parse("{\"type\":\"text\",\"data\":{\"text\":\"结果\"}}"), StatusType.SUCCESS);

        List<JsonObject> sent = payloads(turn[2]);
        assertEquals(2, sent.size());
        assertEquals("loading", sent.get(0).getString("status"));
        assertEquals("success", sent.get(0).getJsonObject("message").getString("status"));
        assertEquals("按季度", sent.get(1).getJsonObject("queryScheme").getString("title"));
        assertEquals(2, sent.get(1).getIntValue("messageIndex"));
        JsonObject saved = JsonObject.parse(agentMessage(turn[0]).getString("content_tag"));
        assertEquals("按季度", saved.getJsonObject("queryScheme").getString("title"));
        assertEquals(2, saved.getJsonArray("messages").size());
    }

    @Test
    void aMergedStreamTakesOneMessageIndex() {
        String[] turn = liveTurn();
        // The two chunks of one stream share messageIndex 1: the second chunk's SUCCESS closes
        // that message even though the push status is LOADING, so the whole message that follows
        // gets index 2.
        MessageManager.pushStream(text("收入", StatusType.LOADING), StatusType.LOADING);
        MessageManager.pushStream(text("", StatusType.SUCCESS), StatusType.LOADING);
        MessageManager.push(text("成本", StatusType.LOADING), StatusType.SUCCESS);
        assertEquals(Arrays.asList(1, 1, 2), payloads(turn[2]).stream()
                .map(p -> p.getIntValue("messageIndex")).collect(Collectors.toList()));
    }

    @Test
    void anErrorIsSentSavedAndEndsTheProcess() {
        String[] turn = liveTurn();
        // An empty error text falls back to the default error message. The single payload has
        // status "error", the agent row is saved as "3" with the error content, and the process is
        // unregistered.
        MessageManager.pushError("");
        List<JsonObject> sent = payloads(turn[2]);
        assertEquals(1, sent.size());
        assertEquals("error", sent.get(0).getString("status"));
        assertEquals("助手出现内部异常，请联系系统管理员处理", sent.get(0).getString("errorMessage"));
        DynamicObject agent = agentMessage(turn[0]);
        assertEquals("3", agent.getString("msg_status"));
        assertEquals("智能体执行异常", agent.getString("content"));
        assertTrue(SessionServiceHelper.notProcess(turn[1]));
    }

    @Test
    void pushesWithoutContextOrRegisteredProcessSendNothing() {
        // With no ChatContext for this request yet, pushError returns without throwing and without
        // sending.
        MessageManager.pushError("no context");
        String[] turn = liveTurn();
        // The context and the websocket binding stay in place, yet with the process no longer
        // registered every push type below is dropped.
        SessionServiceHelper.removeChatProcess(turn[1]);
        MessageManager.pushStream(text("x", StatusType.LOADING), StatusType.LOADING);
        MessageManager.pushReliefCard(new ReliefCard());
        MessageManager.pushProcess(new Process());
        assertTrue(MsgSendFactory.getSender().getOutbox(turn[2]).isEmpty());
    }

    @Test
    void chatContextIsCachedUpdatedAndRemoved() {
        // A blank request id is refused with KDBizException.
        assertThrows(KDBizException.class, () -> ChatContext.create(" ", "1001", null, new ChatRequest()));

        // Recreating the user with zh_TW gives the context a Traditional Chinese output language
        // with the tag zh-TW.
        UserCtx.create("1001", "analyst", Lang.zh_TW, "default", false, false);
        String requestId = RequestContext.get().getRequestId();
        ChatRequest request = new ChatRequest();
        request.setSessionId("42");
        request.setProcessId("p1");
        ChatContext.create(requestId, "1001", "gai-1", request);
        ChatContext context = ChatContext.getCurrent();
        assertEquals("中文（繁體）", context.getOutputLang().getLanguageName());
        assertEquals("zh-TW", context.getOutputLang().getLanguageTag());
        // The session id string "42" is also available as a long.
        assertEquals(42L, context.getSessionIdL());
        assertTrue(context.valid());

        // updateCurrentProcessId is a static call on the current context, while the phase and
        // completion time are set through the instance.
        ChatContext.updateCurrentProcessId("p2");
        context.updateCurrentPhase(ChatPhase.THINKING);
        context.updateEstimatedCompletionTs(99L);
        // After the local copy is dropped, get reads the application cache and finds all three
        // updates, so each update was written through to it.
        ChatContext.removeFromLocal(requestId);
        ChatContext fromAppCache = ChatContext.get(requestId);
        assertEquals("p2", fromAppCache.getProcessId());
        assertEquals(ChatPhase.THINKING, fromAppCache.getChatPhase());
        assertEquals(99L, fromAppCache.getEstimatedCompletionTs());
        assertEquals("gai-1", fromAppCache.getGaiSessionId());
        // A JSON round trip yields a separate copy, like one held on another node; update stores
        // it, and get then returns its phase.
        ChatContext elsewhere = JsonUtils.deserializeObject(JsonUtils.serializeObject(fromAppCache), new TypeReference<ChatContext>() {});
        elsewhere.setChatPhase(ChatPhase.SUMMARYING);
        ChatContext.update(requestId, elsewhere);
        assertEquals(ChatPhase.SUMMARYING, ChatContext.get(requestId).getChatPhase(), "an update made on another node is seen");

        // clear keeps the local copy, so get still answers; remove leaves nothing for get to find.
        ChatContext.clear(requestId);
        assertNotNull(ChatContext.get(requestId), "clear leaves the local copy");
        ChatContext.remove(requestId);
        assertNull(ChatContext.get(requestId));

        // With no language on the user, the output language falls back to English.
        UserCtx.create("1001", "analyst", null, "default", false, false);
        ChatContext.create(requestId, "1001", null, request);
        assertEquals("English", ChatContext.get(requestId).getOutputLang().getLanguageName());
    }

    @Test
    void legacySessionCallsRecordEntries() {
        // sessionStart(null) generates a websocket id starting with "dfa" and binds it to the new
        // session.
        ChatSession session = SessionServiceHelper.sessionStart(null);
        assertTrue(session.getWsId().startsWith("dfa"));
        assertEquals(session.getWsId(), SessionServiceHelper.getWs(session.getSessionId()));
        Long sessionId = Long.valueOf(session.getSessionId());

        // chatBegin returns the new entry id, and returns null for an unknown session id.
        Long entryId = SessionServiceHelper.chatBegin(sessionId, "p1", "一二三四五六七八九十十一", 7L, "g1");
        assertNotNull(entryId);
        assertNull(SessionServiceHelper.chatBegin(-5L, "p1", "x", 7L, "g1"));
        // A second chatFinish for the same process leaves the first answer and status "2" in
        // place.
        SessionServiceHelper.chatFinish(sessionId, "p1", "答");
        SessionServiceHelper.chatFinish(sessionId, "p1", "再答");
        DynamicObject finished = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession")
                .getDynamicObjectCollection("dfa_chatentry").get(0);
        assertEquals("答", finished.getString("output_tag"));
        assertEquals("2", finished.getString("chatstatus"));
        // chatError for a process that never began still adds an entry, with the fixed error
        // output, the reason in output_tag and status "3".
        SessionServiceHelper.chatError(sessionId, "p9", "超时");
        SessionServiceHelper.chatBegin(sessionId, "p2", "二季度收入为何下降了这么多", 7L, "g1");
        SessionServiceHelper.chatError(sessionId, "p2", "断开");
        // A finish after an error does not revive the turn.
        SessionServiceHelper.chatFinish(sessionId, "p2", "迟到的答");

        DynamicObject stored = BusinessDataServiceHelper.loadSingleFromCache(sessionId, "dfa_chatsession");
        // The name ends up as p2's 13-character question cut to its first ten characters plus
        // "...", while input_tag keeps the full text.
        assertEquals("二季度收入为何下降了...", stored.getString("name"));
        List<DynamicObject> entries = stored.getDynamicObjectCollection("dfa_chatentry");
        // Each process gets one entry, in the order it first appeared, including p9, which only
        // ever failed.
        assertEquals(Arrays.asList("p1", "p9", "p2"),
                entries.stream().map(e -> e.getString("processid")).collect(Collectors.toList()), "one row per process");
        assertEquals(entryId.longValue(), entries.get(0).getLong("id"));
        assertEquals("一二三四五六七八九十十一", entries.get(0).getString("input_tag"));
        assertEquals("智能体异常", entries.get(1).getString("output"));
        assertEquals("超时", entries.get(1).getString("output_tag"));
        assertEquals("3", entries.get(1).getString("chatstatus"));
        assertEquals("断开", entries.get(2).getString("output_tag"));
        assertEquals("3", entries.get(2).getString("chatstatus"), "a failed turn stays failed");

        // chatStop with a process id unbinds that process's websocket.
        SessionServiceHelper.bindWsId("p1", "ws");
        ChatStopRequest stop = new ChatStopRequest();
        stop.setProcessId("p1");
        SessionServiceHelper.chatStop(stop);
        assertNull(SessionServiceHelper.getChatWebSocket("p1"));
    }
}
