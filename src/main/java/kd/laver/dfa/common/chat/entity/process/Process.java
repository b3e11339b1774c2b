/*
 * Holds a serializable description of how an agent handled a request: a description text, a list
 * of ProcessDetail steps and an estimated duration in seconds. ChatMessage carries it, and
 * ChatMessageCache.addProcess sets it there.
 */
package kd.laver.dfa.common.chat.entity.process;

import java.io.Serializable;
import java.util.List;

/**
 * 智能体处理过程
 *
 */
public class Process implements Serializable {

    /**
     * 用户意图
     */
    private String desc;
    private List<ProcessDetail> details;
    /**
     * 预估时长
     */
    private Long estimateSeconds;

    public Process() {
    }

    /**
     * 获取预估时长
     */
    public Long getEstimateSeconds() {
        return estimateSeconds;
    }

    /**
     * 设置预估时长
     */
    public void setEstimateSeconds(Long estimateSeconds) {
        this.estimateSeconds = estimateSeconds;
    }

    /**
     * Sets only the steps. The description and estimated seconds stay null until their setters are
     * called.
     */
    public Process(List<ProcessDetail> details) {
        this.details = details;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<ProcessDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ProcessDetail> details) {
        this.details = details;
    }
}
