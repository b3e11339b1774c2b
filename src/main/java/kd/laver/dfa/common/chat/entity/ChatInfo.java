/*
 * Pairs a wsId with a status string in a serializable bean; the no-argument constructor leaves
 * both null, and the two-argument constructor sets them without checks.
 */
package kd.laver.dfa.common.chat.entity;

import java.io.Serializable;

public class ChatInfo implements Serializable {
    private String wsId;
    private String status;

    public ChatInfo(){}

    public ChatInfo(String wsId,String status) {
        this.wsId=wsId;
        this.status=status;
    }


    public String getWsId() {
        return wsId;
    }

    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }



}
