/*
 * A report document held as an ordered list of blocks, starting empty. The getter returns the live
 * list, so callers append blocks to it directly.
 */
package kd.laver.dfa.common.markdown.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * @desc            :  报表生成文档格式对象模型
 * @class_name  : FIReportDocument 
 */
public class FIReportDocument implements Serializable {
    
    List<DocumentBlock> blockList  = new ArrayList<>();

    public List<DocumentBlock> getBlockList() {
        return blockList;
    }

    public void setBlockList(List<DocumentBlock> blockList) {
        this.blockList = blockList;
    }
    
    
}
