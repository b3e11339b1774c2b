/*
 * Runs the library end to end in one process: it turns an HTML snippet into Markdown, builds a
 * Word report from title, text, table and bar-chart paragraphs and writes it under target, then
 * plays one chat turn and prints what reached the websocket and the stored history. The request
 * context is filled first, and the chat context later takes its request id from it. In the chat
 * part, the session, the user's input, the chat context and the process bindings are all set up
 * before any message is pushed. The push calls themselves carry no session or process id.
 */
package example;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.msgjet.MsgSendFactory;
import kd.laver.dfa.common.chat.MessageManager;
import kd.laver.dfa.common.chat.SessionServiceHelper;
import kd.laver.dfa.common.chat.entity.ChatContext;
import kd.laver.dfa.common.chat.entity.ChatHistoryDTO;
import kd.laver.dfa.common.chat.entity.ChatRequest;
import kd.laver.dfa.common.chat.entity.ChatSession;
import kd.laver.dfa.common.chat.entity.process.Process;
import kd.laver.dfa.common.chat.enums.StatusType;
import kd.laver.dfa.common.chat.message.Message;
import kd.laver.dfa.common.chat.message.MessageData;
import kd.laver.dfa.common.chat.session.impl.ChatSessionServiceImpl;
import kd.laver.dfa.common.files.FiReportGenerator;
import kd.laver.dfa.common.files.model.WordParagraph;
import kd.laver.dfa.common.generator.entity.ChartData;
import kd.laver.dfa.common.generator.entity.SeriesData;
import kd.laver.dfa.common.generator.entity.TableData;
import kd.laver.dfa.common.markdown.impl.MarkdownConvertServiceImpl;
import kd.laver.dfa.common.utils.JsonUtils;

/**
 * Uses the library as another module of the app would, on the platform stand-in in stubs/.
 */
public class ReportExample {

    public static void main(String[] args) throws Exception {
        // The host's part: who is asking, in which account.
        RequestContext.get().setAccountId("100");
        // User 1001 here is the same id passed as the string "1001" when the chat context is
        // created below.
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setUserName("analyst");

        // 1. HTML to Markdown
        String html = "<h1>经营分析</h1><p><b>营业收入</b></p><p>同比增长 12%</p>"
                + "<ul><li>收入</li><li>成本</li></ul>"
                + "<table><tr><td>指标</td><td>本期</td></tr><tr><td>收入</td><td>120</td></tr></table>";
        System.out.println("== Markdown ==");
        System.out.println(new MarkdownConvertServiceImpl().convertToMarkdown(html));

        // 2. A Word report with a table and a bar chart
        ChartData chart = new ChartData();
        chart.setTitle("季度收入");
        chart.setxAxisName("季度");
        chart.setyAxisName("万元");
        // Categories and series values pair by position: Q1 with 120, Q2 with 135, Q3 with 150.
        chart.setCategories(Arrays.asList("Q1", "Q2", "Q3"));
        chart.setSeriesDataList(Collections.singletonList(new SeriesData<>("收入", Arrays.asList(120, 135, 150))));
        // Each row lists its cells in the order of the column names, so "Q1", "120" fill the first
        // and second columns.
        TableData table = new TableData("收入明细", Arrays.asList("季度", "收入"),
                Arrays.asList(Arrays.asList("Q1", "120"), Arrays.asList("Q2", "135"), Arrays.asList("Q3", "150")));
        List<WordParagraph> paragraphs = new ArrayList<>();
        // The title text is given size 16 and the body text 11. Each content object matches the
        // type tag of its paragraph.
        paragraphs.add(new WordParagraph(WordParagraph.ParagraphType.TITLE, new WordParagraph.TextContent("一、收入分析", 16)));
        paragraphs.add(new WordParagraph(WordParagraph.ParagraphType.TEXT, new WordParagraph.TextContent("收入逐季增长。", 11)));
        paragraphs.add(new WordParagraph(WordParagraph.ParagraphType.TABLE, new WordParagraph.TableContent(table)));
        paragraphs.add(new WordParagraph(WordParagraph.ParagraphType.CHART,
                new WordParagraph.ChartContent(WordParagraph.ChartType.BAR, chart)));
        // The path is resolved against the working directory, so the file lands in target under
        // wherever the program is started.
        Path report = Paths.get("target", "example-report.docx").toAbsolutePath();
        // FileOutputStream does not create missing folders, so target is made first.
        Files.createDirectories(report.getParent());
        // The stream is closed when the block ends, before Files.size reads the length.
        try (OutputStream out = new FileOutputStream(report.toFile())) {
            new FiReportGenerator().doGenerate(paragraphs).writeTo(out);
        }
        System.out.println("== Word report ==");
        System.out.println(report + " (" + Files.size(report) + " bytes)");

        // 3. One chat turn
        ChatSessionServiceImpl sessions = new ChatSessionServiceImpl();
        // The session id comes back as a string, while chatProcess and getChatHistory take it as a
        // long. parseLong throws if it is not a plain decimal number.
        ChatSession session = sessions.newSession(null);
        long sessionId = Long.parseLong(session.getSessionId());
        // nanoTime gives a new process id on each run: "p-" followed by the current nanosecond
        // counter.
        String processId = "p-" + System.nanoTime();
        MessageData input = new MessageData();
        input.setText("本季度收入怎么样？");
        // Hands the user's question to the session service under this session id and process id.
        sessions.chatProcess(sessionId, processId, input);

        ChatRequest chatRequest = new ChatRequest();
        chatRequest.setSessionId(session.getSessionId());
        chatRequest.setProcessId(processId);
        ChatContext.create(RequestContext.get().getRequestId(), "1001", null, chatRequest);
        SessionServiceHelper.processChat(processId);
        // The websocket id passed here is the same one whose outbox is printed after the pushes.
        SessionServiceHelper.bindWsId(processId, session.getWsId());

        Process process = new Process();
        process.setDesc("查询收入");
        MessageManager.pushProcess(process);
        // Each message's status string comes from the same StatusType constant passed beside it,
        // so the two agree. Two LOADING chunks carry text, and a last SUCCESS message follows with
        // empty text.
        MessageManager.pushStream(text("收入 150 万元，", StatusType.LOADING.getValue()), StatusType.LOADING);
        MessageManager.pushStream(text("环比增长 11%。", StatusType.LOADING.getValue()), StatusType.LOADING);
        MessageManager.pushStream(text("", StatusType.SUCCESS.getValue()), StatusType.SUCCESS);

        System.out.println("== websocket " + session.getWsId() + " ==");
        MsgSendFactory.getSender().getOutbox(session.getWsId()).forEach(System.out::println);
        ChatHistoryDTO history = sessions.getChatHistory(sessionId, 0, 10);
        System.out.println("== history ==");
        System.out.println(JsonUtils.serializeObject(history, true));
    }

    /**
     * Builds a message of type "text" whose data holds the given text. The status is stored as the
     * plain string passed in.
     */
    private static Message text(String text, String status) {
        MessageData data = new MessageData();
        data.setText(text);
        Message message = new Message();
        message.setType("text");
        message.setStatus(status);
        message.setData(data);
        return message;
    }
}
