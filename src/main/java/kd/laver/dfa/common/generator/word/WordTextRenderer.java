/*
 * Appends single-run paragraphs of text to a Word document in three styles, all through one
 * private render method. Body text uses the body font. Document titles are bold and centered.
 * Section titles are bold, left at default alignment, and also get an outline level.
 */
package kd.laver.dfa.common.generator.word;

import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

public class WordTextRenderer {

    /**
     * The font names are mutable package-visible statics, so changing one affects every later
     * call.
     */
    static String TITLE_FONT_FAMILY = "宋体 (标题)";
    static String BODY_FONT_FAMILY = "宋体 (正文)";


    /**
     * 渲染正文
     */
    public static void renderBody(XWPFDocument doc, String text, int fontSize) {
        render(doc, text, fontSize, false, false, BODY_FONT_FAMILY);
    }

    /**
     * 渲染报表标题
     */
    public static void renderDocumentTitle(XWPFDocument doc, String text, int fontSize) {
        render(doc, text, fontSize, true, true, TITLE_FONT_FAMILY);
    }

    /**
     * 渲染段落标题
     */
    public static void renderParagraphTitle(XWPFDocument doc, String text, int fontSize) {
        render(doc, text, fontSize, true, false, TITLE_FONT_FAMILY);
        // 段落标题设为1级大纲，目录域据此收录
        doc.getLastParagraph().getCTP().addNewPPr().addNewOutlineLvl().setVal(BigInteger.ZERO);
    }

    private static void render(XWPFDocument doc, String title, int fontSize, boolean bold, boolean center, String fontFamily) {
        XWPFParagraph p = doc.createParagraph();
        XWPFRun run = p.createRun();
        run.setText(title);
        run.setFontSize(fontSize);
        run.setFontFamily(fontFamily);
        run.setBold(bold);
        // Paragraphs that are not centered keep the document's default alignment.
        if (center) {
            p.setAlignment(ParagraphAlignment.CENTER);
        }
    }
}
