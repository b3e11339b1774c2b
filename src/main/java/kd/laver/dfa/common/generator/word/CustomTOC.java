/*
 * Adds a Word field to the table-of-contents block that POI writes, so Word builds the entries
 * itself.
 */
package kd.laver.dfa.common.generator.word;

import org.apache.poi.xwpf.usermodel.TOC;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;

/**
 * 目录：POI 的 TOC 写好目录块和标题，这里再加入按标题样式 1-3 级生成目录的域，
 * 打开文档更新域后列出各标题及页码；也可用 addRow 直接写入目录行。
 */
public class CustomTOC extends TOC {

    private static final String TOC_FIELD = "TOC \\o \"1-3\" \\h \\z \\u";

    public CustomTOC(CTSdtBlock block) {
        super(block);
        CTP p = block.getSdtContent().addNewP();
        CTSimpleField field = p.addNewFldSimple();
        field.setInstr(TOC_FIELD);
        // Marking the field dirty asks Word to update it when the document is opened.
        field.setDirty(Boolean.TRUE);
        field.addNewR().addNewT().setStringValue("更新域以生成目录");
    }
}
