/*
 * Carries one chat reply as a serializable bean: ids linking it to its session, message and
 * process, optional payload parts (query scheme, estimate card, process, JSON message and think
 * block), plus status, error text, index, timestamp and two request ids. Every member is a plain
 * getter and setter pair with no checks, so any field may be null except the int and long ones,
 * which default to 0.
 */
package kd.laver.dfa.common.chat.entity;

import java.io.Serializable;

import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.message.QueryScheme;
import kd.laver.dfa.common.chat.message.ReliefCard;
import kd.laver.dfa.common.chat.think.Think;
import kd.laver.dfa.common.entity.json.JsonObject;

public class ChatResponse implements Serializable {
    private String sessionId;
    private String messageId;
    private String processId;
    private QueryScheme queryScheme;
    /**
     * Typed as ReliefCard while exposed under the name estimate by its getter and setter.
     */
    private ReliefCard estimate;
    private Process process;
    private JsonObject message;
    private Think think;
    private String errorMessage;
    /**
     * Defaults to 0 when never set, the same value as an index that was set to zero, so a reader
     * cannot tell the two apart.
     */
    private int messageIndex;
    private String status;
    /**
     * A plain long with no unit enforced here; it reads 0 when never set.
     */
    private long timestamp;
    /**
     * Both request ids are kept as plain strings; this class neither generates nor checks them.
     */
    private String reportRequestId;
    private String summaryRequestId;

    public String getReportRequestId() {
        return reportRequestId;
    }

    public void setReportRequestId(String reportRequestId) {
        this.reportRequestId = reportRequestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public QueryScheme getQueryScheme() {
        return queryScheme;
    }

    public void setQueryScheme(QueryScheme queryScheme) {
        this.queryScheme = queryScheme;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public int getMessageIndex() {
        return messageIndex;
    }

    public void setMessageIndex(int messageIndex) {
        this.messageIndex = messageIndex;
    }

    public JsonObject getMessage() {
        return message;
    }

    public void setMessage(JsonObject message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Think getThink() {
        return think;
    }

    public void setThink(Think think) {
        this.think = think;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ReliefCard getEstimate() {
        return estimate;
    }

    public void setEstimate(ReliefCard estimate) {
        this.estimate = estimate;
    }

    public String getSummaryRequestId() {
        return summaryRequestId;
    }

    public void setSummaryRequestId(String summaryRequestId) {
        this.summaryRequestId = summaryRequestId;
    }
}
