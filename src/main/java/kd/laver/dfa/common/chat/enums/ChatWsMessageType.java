/*
 * Maps each websocket message kind to its wire code, which is read from a message's type field.
 */
package kd.laver.dfa.common.chat.enums;

public enum ChatWsMessageType {

    Text("text"),
    ReportHtmlCard("report_html_card"),
    ReportDocCard("report_doc_card"),

    ReportAiRewriteCard("report_ai_rewrite_card");

    private final String code;

    ChatWsMessageType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
