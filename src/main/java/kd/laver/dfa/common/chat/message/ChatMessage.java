/*
 * Bundles everything one agent reply produced into a single serializable object: query components,
 * AI interpretation, output messages, a fallback card, the process description and an error text.
 * ChatMessageCache builds it up while a reply streams in. ChatSessionServiceImpl then stores it as
 * JSON in the agent message's content_tag and deserializes it again when loading history.
 */
package kd.laver.dfa.common.chat.message;

import java.io.Serializable;
import java.util.List;

import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.think.Think;
import kd.laver.dfa.common.entity.json.JsonObject;

/**
 * 会话消息
 *
 */
public class ChatMessage implements Serializable {

    /**
     * 查询组件列表（图表、表格）
     */
    private QueryScheme queryScheme;
    /**
     * AI解读
     */
    private Think think;
    /**
     * 消息列表
     */
    private List<JsonObject> messages;

    /**
     * AI解读缺省结果，包括解读缺省的图表列表、表格
     */
    private ReliefCard reliefCard;

    /**
     * 执行过程
     */
    private Process process;

    /**
     * 错误信息
     */
    private String errorMessage;

    public ChatMessage() {
    }

    /**
     * ChatMessageCache calls this with an empty mutable list and empty error text, so messages can
     * be appended at once. The no-argument constructor leaves the messages list null instead.
     */
    public ChatMessage(List<JsonObject> messages, String errorMessage) {
        this.messages = messages;
        this.errorMessage = errorMessage;
    }

    public QueryScheme getQueryScheme() {
        return queryScheme;
    }

    public void setQueryScheme(QueryScheme queryScheme) {
        this.queryScheme = queryScheme;
    }

    public Think getThink() {
        return think;
    }

    public void setThink(Think think) {
        this.think = think;
    }

    public List<JsonObject> getMessages() {
        return messages;
    }

    public void setMessages(List<JsonObject> messages) {
        this.messages = messages;
    }

    public ReliefCard getReliefCard() {
        return reliefCard;
    }

    public void setReliefCard(ReliefCard reliefCard) {
        this.reliefCard = reliefCard;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
