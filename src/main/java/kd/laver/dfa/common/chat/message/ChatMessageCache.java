/*
 * Accumulates one agent reply in memory while it streams in. Complete messages go straight into
 * the wrapped ChatMessage. Stream chunks are buffered in curStreamMessages until a chunk with
 * success status closes the stream; that chunk is then either appended as is (HTML card) or
 * replaced by one merged text message. Interpretation text is concatenated chunk by chunk, while
 * the query scheme, relief card and process are replaced whenever a non-null value arrives. The
 * stream flag together with a non-empty buffer blocks addMessage until the stream ends.
 */
package kd.laver.dfa.common.chat.message;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.enums.ChatWsMessageType;
import kd.laver.dfa.common.chat.enums.StatusType;
import kd.laver.dfa.common.chat.think.Think;
import kd.laver.dfa.common.chat.think.ThinkData;
import kd.laver.dfa.common.entity.json.JsonObject;
import kd.laver.dfa.common.request.ResManagerCustom;
import kd.laver.dfa.common.utils.JsonUtils;
import kd.laver.dfa.common.utils.StringUtils;

/**
 * 会话消息缓存
 *
 */
public class ChatMessageCache implements Serializable {

    /**
     * Holds the reply being built. Its messages list must be mutable, because addMessage appends
     * to it.
     */
    private ChatMessage message;
    /**
     * 流式输出的消息
     */
    private List<Message> curStreamMessages;
    /**
     * 是否正在流式输出
     */
    private boolean stream = false;
    /**
     * 当前消息index(role=user、assistant)
     */
    private int curMessageIndex = 1;

    /**
     * Starts with an empty list and empty error text, so the first addMessage or serialization
     * never meets a null list.
     */
    public ChatMessageCache() {
        this.message = new ChatMessage(new ArrayList<>(), StringUtils.getEmpty());
        this.curStreamMessages = new ArrayList<>();
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public List<Message> getCurStreamMessages() {
        return curStreamMessages;
    }

    public void setCurStreamMessages(List<Message> curStreamMessages) {
        this.curStreamMessages = curStreamMessages;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public void setCurMessageIndex(int curMessageIndex) {
        this.curMessageIndex = curMessageIndex;
    }

    public int getCurMessageIndex() {
        return curMessageIndex;
    }

    public void addMessage(JsonObject message) {
        // Rejects a direct message only while chunks are actually buffered. A true stream flag
        // with an empty buffer does not block.
        if (this.stream && CollectionUtils.isNotEmpty(this.curStreamMessages)) {
            // 当前正在流式输出，无法添加消息
            throw new KDBizException(ResManagerCustom.loadKDString("当前正在流式输出，无法添加消息", "ChatContext_3",
                    "laver-dfa-service"));
        }
        this.message.getMessages().add(message);
        // Appending always ends any stream state and advances the index by one, for example from 1
        // to 2 after the first message.
        this.stream = false;
        this.curStreamMessages.clear();
        this.curMessageIndex++;
    }

    public void addQueryScheme(QueryScheme queryScheme) {
        if (queryScheme == null) {
            return;
        }
        this.message.setQueryScheme(queryScheme);
    }

    public void addStreamMessage(JsonObject streamMessageObj) {
        if (streamMessageObj == null) {
            return;
        }
        // Converts the raw JSON into a Message just to read its status and text. The raw object
        // itself is kept for the HTML card case.
        Message streamMessage = JsonUtils.deserializeObject(streamMessageObj.toJsonString(),
                new TypeReference<Message>() {
                });
        // A success status marks the final chunk. In the merge branch its own text is not
        // included; only the chunks buffered before it are joined.
        if (StatusType.SUCCESS.getValue().equalsIgnoreCase(streamMessage.getStatus())) {
            // 断流式输出，合并为一个完整消息
            String messageType = (String)streamMessageObj.getOrDefault("type", ChatWsMessageType.Text.getCode());
            // Cleared before addMessage is called, because the buffer still holds chunks and
            // addMessage would otherwise throw.
            this.stream = false;
            // An HTML card replaces the stream with the final chunk itself, and the buffered
            // chunks are discarded.
            if (ChatWsMessageType.ReportHtmlCard.getCode().equals(messageType)) {
                // 断流式输出，覆盖Html链接
                this.addMessage(streamMessageObj);
            }else{
                // 断流式输出，合并为Text消息
                Message msg = new Message();
                msg.setType(MessageType.TEXT.getValue());
                MessageData messageData = new MessageData();
                StringBuilder data = new StringBuilder();
                // Chunks without data are skipped. For example, buffered texts "Rev" and "enue"
                // merge into one text message "Revenue".
                for (Message processMessage : this.curStreamMessages) {
                    if (processMessage.getData() != null) {
                        data.append(processMessage.getData().getText());
                    }
                }
                messageData.setText(data.toString());
                msg.setData(messageData);
                // Round-trips through JSON so the merged Message can be stored as a JsonObject
                // like any other message.
                this.addMessage(JsonObject.parse(JsonUtils.serializeObject(msg)));
            }
            this.curStreamMessages.clear();
        } else {
            // Any non-success status, including a missing one, buffers the chunk and marks the
            // stream active.
            this.stream = true;
            this.curStreamMessages.add(streamMessage);
        }
    }

    public void addStreamThink(Think think) {
        if (think == null || think.getData() == null) {
            return;
        }
        // Creates a fresh Think when none exists yet; it is written back to the message at the
        // end.
        Think curThink = Optional.ofNullable(this.message.getThink()).orElseGet(Think::new);
        // Once interpretation has reached success, later chunks are ignored, even ones that carry
        // text.
        if (StatusType.SUCCESS.getValue().equalsIgnoreCase(curThink.getStatus())) {
            // 已经完成的数据不再覆盖
            return;
        }
        ThinkData thinkData = think.getData();
        // A missing or unknown status counts as success, which closes the interpretation to all
        // later chunks.
        StatusType statusType = Optional.ofNullable(StatusType.getByValue(think.getStatus())).orElse(StatusType.SUCCESS);
        ThinkData curThinkData = Optional.ofNullable(curThink.getData()).orElseGet(ThinkData::new);
        String curThinkText = Optional.ofNullable(curThinkData.getText()).orElse("");
        String thinkText = Optional.ofNullable(thinkData.getText()).orElse("");
        // 增量合并解读内容
        curThinkData.setText(curThinkText + thinkText);
        curThinkData.setTitle(thinkData.getTitle());
        curThink.setData(curThinkData);
        curThink.setStatus(statusType.getValue());
        this.message.setThink(curThink);
    }

    /**
     * A null card is ignored so that an earlier card is kept; a non-null card replaces it.
     */
    public void addReliefCard(ReliefCard reliefCard) {
        if (reliefCard == null) {
            return;
        }
        this.message.setReliefCard(reliefCard);
    }

    /**
     * Same rule as the card: null keeps the earlier process, non-null replaces it.
     */
    public void addProcess(Process process) {
        if (process == null) {
            return;
        }
        this.message.setProcess(process);
    }

    /**
     * Overwrites any earlier error text; null is accepted as is.
     */
    public void error(String errorMessage) {
        this.message.setErrorMessage(errorMessage);
    }
}
