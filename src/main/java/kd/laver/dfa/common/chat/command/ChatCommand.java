/*
 * Request model holding a command type and its content as a JSON-formatted string, serializable
 * and annotated for the API; the content is stored raw and never parsed here.
 */
package kd.laver.dfa.common.chat.command;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 对话控制类
 */
@ApiModel
public class ChatCommand implements Serializable {

    @ApiParam("命令类型")
    private ChatCommandType type;

    @ApiParam("命令内容（json格式）")
    private String content;

    public ChatCommandType getType() {
        return type;
    }

    public void setType(ChatCommandType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
