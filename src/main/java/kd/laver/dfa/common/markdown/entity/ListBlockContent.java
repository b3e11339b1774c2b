/*
 * Holds a list block as a forest of ListNode trees. Each node is one item's text plus its nested
 * items. Md2ReportDocumentUtil fills the trees from HTML, and ReportDocument2MdUtil writes them
 * back out, indented by depth.
 */
package kd.laver.dfa.common.markdown.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.laver.dfa.common.markdown.enums.MarkdownListTypeEnum;

/** 
 * @desc            : 列表元素
 * @class_name  : ListBlockContent 
 */
public class ListBlockContent implements BlockContent, Serializable {
    private List<ListNode> rootNodes;

    /**
     * Keeps the given list itself, so addRootNode appends to the caller's list. A null list makes
     * addRootNode throw NullPointerException.
     */
    public ListBlockContent(List<ListNode> rootNodes) {
        this.rootNodes = rootNodes;
    }

    public ListBlockContent() {
        this.rootNodes = new ArrayList<>();
    }

    public void addRootNode(ListNode node) {
        rootNodes.add(node);
    }

    public List<ListNode> getRootNodes() {
        return rootNodes;
    }

    /**
     * A node's text already carries its Markdown marker and inline emphasis, for example "+ Cash
     * **up**". listType records the source list kind, ol or ul.
     */
    public static class ListNode {
        private String text;
        private MarkdownListTypeEnum listType;
        private List<ListNode> children;

        public ListNode() {
            this.children = new ArrayList<>();
        }

        public ListNode(String text,
                MarkdownListTypeEnum listType) {
            this.text = text;
            this.listType = listType;
            this.children = new ArrayList<>();
        }

        /**
         * Stores children as given, which may be null. The renderer treats a null children list as
         * a leaf.
         */
        public ListNode(String text,
                MarkdownListTypeEnum listType, List<ListNode> children) {
            this.text = text;
            this.listType = listType;
            this.children = children;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public MarkdownListTypeEnum getListType() {
            return listType;
        }

        public void setListType(MarkdownListTypeEnum listType) {
            this.listType = listType;
        }

        public List<ListNode> getChildren() {
            return children;
        }

        public void setChildren(List<ListNode> children) {
            this.children = children;
        }
    }

}
