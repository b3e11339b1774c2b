/*
 * One agent processing step: a description and a status. Both are free strings, and the setters
 * accept any value, null included.
 */
package kd.laver.dfa.common.chat.entity.process;

import java.io.Serializable;

/**
 * 智能体处理步骤
 */
public class ProcessDetail implements Serializable {

    private String desc;
    private String status;

    public ProcessDetail() {
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
