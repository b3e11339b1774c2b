/*
 * Splits a PDF into chapter texts using its outline (bookmarks), with PDFBox doing the loading and
 * text extraction. extractPdfBookMarks walks the outline into a BookmarkTree and flattens it in
 * pre-order into Bookmark entries. extractPdfText takes such a list and gives each bookmark an end
 * page by finding it again in a freshly built tree. It then drops chapters that start inside an
 * earlier kept chapter and extracts each remaining page range into a title-keyed map. Each public
 * entry point loads its own document from the stream it receives, so each call needs a stream
 * positioned at the start of the PDF.
 */
package kd.laver.dfa.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;

public class PdfFileUtils {

    private static final Log logger = LogFactory.getLog(PdfFileUtils.class);

    /**
     * 根据目录，提取pdf 内每个目录内的文本内容
     *
     * @param inputStream PDF文件的输入流
     * @param bookmarks pdf 目录
     * @return key为目录的标题 、value为该章节的文本内容
     */
    public static Map<String, String> extractPdfText(InputStream inputStream,List<Bookmark> bookmarks) {
        return extractPdfText0(inputStream, bookmarks);
    }

    /**
     * 提取目录内容
     *
     * @param inputStream PDF文件的输入流
     */
    public static List<Bookmark> extractPdfBookMarks(InputStream inputStream) {
        try(PDDocument document = PDDocument.load(inputStream)){
            BookmarkTree bookmarkTree = extractBookmarkTree(document);
            // The synthetic root (null title, page -1) is skipped by flattening only its children,
            // so it never appears in the list.
            return flattenBookMarkTrees(bookmarkTree.getSubMarkBooks());
        }catch (IOException e){
            logger.error("PdfFileUtils_extractPdfBookMarks_error:{}", kd.bos.util.ExceptionUtils.getExceptionStackTraceMessage(e));
            // The IOException is rethrown unchecked with only its message; the full stack trace
            // goes to the log first.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Pre-order: each node is added before its descendants, so a parent is always followed
     * directly by its own subtree.
     */
    private static List<Bookmark> flattenBookMarkTrees(List<BookmarkTree> trees){
        if(CollectionUtils.isEmpty(trees)){
            return new LinkedList<>();
        }
        List<Bookmark> books = new LinkedList<>();
        for (BookmarkTree tree : trees) {
            books.add(new Bookmark(tree.getTitle(), tree.getPageNumber()));
            books.addAll(flattenBookMarkTrees(tree.getSubMarkBooks()));
        }
        return books;
    }

    public static BookmarkTree extractBookmarkTree(PDDocument document){
        // The root stays an empty holder with page -1 when the document has no outline.
        BookmarkTree treeRoot = new BookmarkTree(null, -1);
        // 获取文档大纲
        PDOutlineNode outline = document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            treeRoot.addAllSubMarkBooks(processOutlineItem(outline.getFirstChild(), document));
        }
        return treeRoot;
    }

    /**
     * Walks one level of siblings through getNextSibling and recurses into children, so the tree
     * mirrors the outline's nesting and order.
     */
    private static List<BookmarkTree>  processOutlineItem(PDOutlineItem item, PDDocument doc) {
        List<BookmarkTree> outlineTrees = new LinkedList<>();
        while (item != null) {
            String title = item.getTitle();
            int pageNumber = resolvePageNumber(item, doc);
            BookmarkTree tree = new BookmarkTree(title, pageNumber);
            if (item.hasChildren()) {
                tree.addAllSubMarkBooks(processOutlineItem(item.getFirstChild(), doc));
            }
            outlineTrees.add(tree);
            item = item.getNextSibling();
        }
        return outlineTrees;
    }

    // 解析书签指向的页码（支持 GoTo 动作）
    private static int resolvePageNumber(PDOutlineItem item, PDDocument doc) {
        try {
            PDPage page = item.findDestinationPage(doc);

            if (page == null) {
                return -1;
            } else {
                // PDFBox page indexes are 0-based and the result is 1-based to match
                // PDFTextStripper. A page missing from the page tree gives indexOf -1 and so
                // yields 0.
                return doc.getPages().indexOf(page) + 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unresolvable destination is reported as -1, the same value used when the item has
            // no destination page.
            return -1;
        }
    }


    public static class Bookmark {
        private final String title;
        private final int pageNumber;

        public Bookmark(String title, int pageNumber) {
            this.title = title;
            this.pageNumber = pageNumber;
        }

        public String getTitle() {
            return title;
        }

        public int getPageNumber() {
            return pageNumber;
        }
    }

    public static class BookmarkTree{
        private final String title;
        private final int pageNumber;
        private final List<BookmarkTree> subMarkBooks;

        public BookmarkTree(String title, int pageNumber) {
            this.subMarkBooks = new LinkedList<>();
            this.title = title;
            this.pageNumber = pageNumber;
        }

        public String getTitle() {
            return title;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void addAllSubMarkBooks(List<BookmarkTree> subMarkBooks){
            this.subMarkBooks.addAll(subMarkBooks);
        }

        public List<BookmarkTree> getSubMarkBooks() {
            return subMarkBooks;
        }
    }

    /**
     * Page range of one chapter, with both ends inclusive. endPage is set after construction
     * because it comes from a separate tree search.
     */
    private static class ChapterInfo {

        private final String title;
        private final int startPage;
        private int endPage;

        public ChapterInfo(String title, int startPage) {
            this.title = title;
            this.startPage = startPage;
        }

        public int getEndPage() {
            return endPage;
        }

        public void setEndPage(int endPage) {
            this.endPage = endPage;
        }

        public int getStartPage() {
            return startPage;
        }

        public String getTitle() {
            return title;
        }
    }

    private static Map<String, String> extractPdfText0(InputStream inputStream, List<Bookmark> bookMarks) {
        try(PDDocument document = PDDocument.load(inputStream)) {
            // 获取每个目录页码对
            bookMarks.sort(Comparator.comparingInt(Bookmark::getPageNumber));
            BookmarkTree tree = extractBookmarkTree(document);
            int totalPages = document.getNumberOfPages();
            // 生成章节标题、起止页码
            List<ChapterInfo> chapters = bookMarks.stream()
                    .map(bm -> {
                        ChapterInfo info = new ChapterInfo(bm.getTitle(), bm.getPageNumber());
                        // endPage is -1 when the title and page pair is not found in the tree.
                        // Such a chapter is later skipped by the start-greater-than-end check.
                        info.setEndPage(findBookMarkEndPage(bm.getTitle(), bm.getPageNumber(), tree.getSubMarkBooks(), totalPages));
                        return info;
                    })
                    .collect(Collectors.toList());

            // 处理重复目录: 某些文档目录中包含父, 其子集页码一致
            chapters = removeDuplications(chapters);
            logger.info("chapters" + JsonUtils.serializeObject(chapters));
            // 按章节提取内容
            Map<String, String> result = new LinkedHashMap<>(16);
            PDFTextStripper stripper = new PDFTextStripper();

            for (ChapterInfo chapter : chapters) {
                // 提取文章章节
                if(chapter.getStartPage() > chapter.getEndPage()){
                    // Covers bookmarks whose end lookup failed (-1) and ranges that are reversed
                    // because bookmarks are out of page order.
                    continue;
                }
                stripper.setStartPage(chapter.getStartPage());
                stripper.setEndPage(chapter.getEndPage());
                String text = stripper.getText(document);
                // The map is keyed by title, so a later chapter with the same title replaces the
                // earlier text, while insertion order keeps page order.
                result.put(chapter.getTitle(), text);
            }
            return result;
        }catch (Exception e){
            logger.error("PdfFileUtils_extractPdfParagraphText_error:{}", kd.bos.util.ExceptionUtils.getExceptionStackTraceMessage(e));
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Keeps the first chapter, then only chapters starting at or after the last kept chapter's
     * end. Take A(1-5), A1(2-3), A2(3-5) and B(5-10): A is kept, A1 and A2 are dropped because 2
     * and 3 are below 5, and B is kept because 5 >= 5. The result is parent text with no nested
     * repeats.
     */
    private static List<ChapterInfo> removeDuplications(List<ChapterInfo> infos){
        if(infos.isEmpty()){
            return new LinkedList<>();
        }
        infos = infos.stream().sorted(Comparator.comparingInt(ChapterInfo::getStartPage)).collect(Collectors.toList());
        int curEndPage = infos.get(0).getEndPage();
        List<ChapterInfo> res = new LinkedList<>();
        res.add(infos.get(0));
        for (int i = 1; i < infos.size(); i++) {
            ChapterInfo info = infos.get(i);
            if(info.startPage >= curEndPage){
                res.add(info);
                curEndPage = info.getEndPage();
            }
        }
        return res;
    }

    /**
     * Depth-first search for the node matching both title and page. A match ends at its next
     * sibling's start page, or at maxPage if it is the last sibling. Each subtree is searched with
     * the next sibling's page as its bound. With A(1){A1(2),A2(3)}, B(5) and maxPage 10, A2 ends
     * at 5 and B ends at 10. The end is the next chapter's start, so that boundary page is
     * extracted into both chapters. Returns -1 when nothing matches.
     */
    public static int findBookMarkEndPage(String title, int pageNumber, List<BookmarkTree> trees, int maxPage){
        BookmarkTree tree;
        for (int i = 0; i < trees.size(); i++) {
            tree = trees.get(i);
            if(tree.getTitle().equals(title) && pageNumber == tree.getPageNumber()){
                 if(i == trees.size() - 1){
                     return maxPage;
                 }else{
                     return  trees.get(i + 1).getPageNumber();
                 }
            }
            int  endPage;
            if(i == (trees.size() - 1)){
                endPage = findBookMarkEndPage(title, pageNumber, tree.getSubMarkBooks(), maxPage);
            }else{
                endPage = findBookMarkEndPage(title, pageNumber, tree.getSubMarkBooks(), trees.get(i + 1).getPageNumber());
            }
            if(endPage != -1){
                return endPage;
            }
        }
        return -1;
    }

}
