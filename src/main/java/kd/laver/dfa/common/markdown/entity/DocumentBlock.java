/*
 * Pairs one block payload with its kind and its 1-based position in a report document. The service
 * picks the rendering from type and casts content to match, so the two must agree.
 */
package kd.laver.dfa.common.markdown.entity;

import java.io.Serializable;

import kd.laver.dfa.common.markdown.enums.MarkdownDataEnum;

/** 
 * @desc            : 文档模块
 * @class_name  : DocumentBlock 
 */
public class DocumentBlock implements Serializable {
    /**
     * After HTML conversion this is set to the block's 1-based position. Rendering follows list
     * order and does not read it.
     */
    private int blockIdx;
    private MarkdownDataEnum type;
    private BlockContent content;

    public DocumentBlock(int blockIdx, MarkdownDataEnum type, BlockContent content) {
        this.blockIdx = blockIdx;
        this.type = type;
        this.content = content;
    }

    public int getBlockIdx() {
        return blockIdx;
    }

    public void setBlockIdx(int blockIdx) {
        this.blockIdx = blockIdx;
    }

    public MarkdownDataEnum getType() {
        return type;
    }

    public void setType(MarkdownDataEnum type) {
        this.type = type;
    }

    public BlockContent getContent() {
        return content;
    }

    public void setContent(BlockContent content) {
        this.content = content;
    }
    
}
