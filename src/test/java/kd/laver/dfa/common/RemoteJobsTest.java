/*
 * Runs a loopback HTTP server that stands in for the remote endpoints, then drives the HTTP client
 * helper, the two token fetchers and the AI platform helper against it. The server starts once for
 * the class on a free port and records every request in requests. It answers by path: the token
 * endpoint, any ".kdsvc" login path, a gzip-encoded reply, "/status/" plus a code for a chosen
 * status, and otherwise an echo of the body, the raw query and the X-Test header. A separate
 * raw-socket helper checks whether the client closes its connection after a call.
 */
package kd.laver.dfa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.laver.dfa.common.entity.json.JsonObject;
import kd.laver.dfa.common.llm.CosmicGaiServiceHelper;
import kd.laver.dfa.common.openapi.OpenAPIConfig;
import kd.laver.dfa.common.openapi.XKFlagShipTokenFetcher;
import kd.laver.dfa.common.openapi.XKK3APITokenFetcher;
import kd.laver.dfa.common.utils.HttpClientUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteJobsTest {
    private static HttpServer server;
    private static String base;
    /**
     * Each request is stored as method, URI and body separated by spaces. The handler appends from
     * the server's side while tests read and clear the list.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * The status and the exact body length are sent before the body. Closing the response stream
     * completes the exchange.
     */
    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 binds any free port, and base is built from the bound port once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            JSONObject answer = new JSONObject();
            int status = 200;
            if (path.equals("/kapi/oauth2/getToken")) {
                JSONObject request = JSON.parseObject(body);
                // A client_secret of "bad" gives error code 401 with the message "denied".
                // Otherwise the token embeds the username and the current request count, so the
                // first request after a clear yields "tok-robot-1". A second fetch over the
                // network would get a different token.
                if ("bad".equals(request.getString("client_secret"))) {
                    answer.put("errorCode", "401");
                    answer.put("message", "denied");
                } else {
                    answer.put("errorCode", "0");
                    answer.put("data", Collections.singletonMap("access_token", "tok-" + request.getString("username") + "-" + requests.size()));
                }
            } else if (path.endsWith(".kdsvc")) {
                // The login parameters are read by position. A value of "bad" at index 3 makes
                // LoginResultType 0, and the session id is "sid-" plus index 1, a dash and index
                // 0, so ["acct","robot",...] gives "sid-robot-acct".
                List<String> parameters = JSON.parseObject(body).getJSONArray("parameters").toJavaList(String.class);
                answer.put("LoginResultType", "bad".equals(parameters.get(3)) ? 0 : 1);
                answer.put("KDSVCSessionId", "sid-" + parameters.get(1) + "-" + parameters.get(0));
            } else if (path.equals("/gzip")) {
                // This branch writes its own header and gzip body and returns early, because the
                // shared reply at the end would send JSON.
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write("{\"zipped\":true}".getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                reply(exchange, 200, zipped.toByteArray());
                return;
            } else {
                // For "/status/404", substring(8) strips "/status/" and leaves 404 as the reply
                // status.
                status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
                answer.put("body", body);
                answer.put("query", exchange.getRequestURI().getRawQuery());
                answer.put("header", exchange.getRequestHeaders().getFirst("X-Test"));
            }
            reply(exchange, status, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reading stops once read returns no bytes.
        while ((read = exchange.getRequestBody().read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void postAppJsonSendsBodyAndHeadersAndFiltersByStatus() {
        Map<String, String> headers = Collections.singletonMap("X-Test", "yes");
        // The body and the X-Test header reach the server as sent, and a blank body arrives as
        // "{}".
        JSONObject echoed = JSON.parseObject(HttpClientUtil.postAppJson(base + "/echo", headers, "{\"a\":1}"));
        assertEquals("{\"a\":1}", echoed.getString("body"));
        assertEquals("yes", echoed.getString("header"));
        assertEquals("{}", JSON.parseObject(HttpClientUtil.postAppJson(base + "/echo", null, " ")).getString("body"));
        // A 404 gives "", and a 500 still returns the body by default. With an accepted set
        // holding only 200, the 500 gives "". The gzip reply comes back decoded, and a refused
        // connection on port 1 raises KDBizException.
        assertEquals("", HttpClientUtil.postAppJson(base + "/status/404", null, "{}"));
        assertTrue(HttpClientUtil.postAppJson(base + "/status/500", null, "{}").contains("body"));
        assertEquals("", HttpClientUtil.postAppJson(base + "/status/500", null, "{}", new HashSet<>(Collections.singletonList(200))));
        assertEquals("{\"zipped\":true}", HttpClientUtil.postAppJson(base + "/gzip", null, "{}"));
        assertThrows(KDBizException.class, () -> HttpClientUtil.postAppJson("http://127.0.0.1:1/closed", null, "{}"));
    }

    @Test
    void getBuildsTheQueryAndFiltersByStatus() {
        // A LinkedHashMap fixes the parameter order so that the expected query is "a=1&b=x+y",
        // with the space encoded as "+".
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("a", 1);
        query.put("b", "x y");
        JSONObject echoed = JSON.parseObject(HttpClientUtil.get(base + "/echo", Collections.singletonMap("X-Test", "g"), query).trim());
        assertEquals("a=1&b=x+y", echoed.getString("query"));
        assertEquals("g", echoed.getString("header"));
        assertEquals("", HttpClientUtil.get(base + "/status/404", null, null));
        assertTrue(HttpClientUtil.get(base + "/status/500", null, null).contains("body"));
    }

    /**
     * Answers one call on a raw loopback socket, then tells whether the client closed that
     * connection within five seconds of the call's return.
     */
    private static boolean connectionClosedAfter(Function<String, String> call, String response) throws Exception {
        // The client call runs on its own thread, because this thread has to play the server on
        // the same socket.
        ExecutorService caller = Executors.newSingleThreadExecutor();
        // The listener has a backlog of one on the loopback address, and accept gives up after
        // five seconds, which also returns false.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            listener.setSoTimeout(5000);
            Future<String> answer = caller.submit(() -> call.apply("http://127.0.0.1:" + listener.getLocalPort()));
            try (Socket socket = listener.accept()) {
                socket.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                // Skips the request line and headers up to the blank line. Any request body is
                // left for the drain loop below.
                while (!in.readLine().isEmpty()) {
                }
                // The canned reply carries a Content-Length, so the client can finish reading
                // without the server closing first.
                socket.getOutputStream().write(("HTTP/1.1 " + response).getBytes(StandardCharsets.US_ASCII));
                // After the call returns, reading to end of stream or hitting a reset means the
                // client closed its side, giving true. A five-second read timeout means the
                // connection stayed open, giving false.
                answer.get(5, TimeUnit.SECONDS);
                while (in.read() != -1) {
                }
                return true;
            } catch (SocketTimeoutException stillOpen) {
                return false;
            } catch (SocketException reset) {
                return true;
            }
        } finally {
            // shutdownNow interrupts a call that is still blocked.
            caller.shutdownNow();
        }
    }

    @Test
    void plainHttpCallsCloseTheirConnection() throws Exception {
        // Both a 200 reply and a 404 reply, whose body get turns into "", must be followed by the
        // client closing the connection.
        assertTrue(connectionClosedAfter(url -> HttpClientUtil.postAppJson(url, null, "{}"), "200 OK\r\nContent-Length: 2\r\n\r\n{}"));
        assertTrue(connectionClosedAfter(url -> HttpClientUtil.get(url, null, null), "404 Not Found\r\nContent-Length: 4\r\n\r\ngone"));
    }

    @Test
    void flagShipTokenIsFetchedOnceThenReusedFromCache() {
        // Clearing requests makes this token request the first one counted, so the token is
        // "tok-robot-1". The count staying at 1 shows that the second getTokenFromCache call was
        // answered from the cache.
        requests.clear();
        XKFlagShipTokenFetcher fetcher = new XKFlagShipTokenFetcher(new OpenAPIConfig(base, "app", "sec-" + System.nanoTime(), "robot", "acct"));
        String token = fetcher.getTokenFromCache();
        assertEquals("tok-robot-1", token);
        assertEquals(token, fetcher.getTokenFromCache());
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).startsWith("POST /kapi/oauth2/getToken "), requests.get(0));
        JSONObject sent = JSON.parseObject(requests.get(0).substring(requests.get(0).indexOf('{')));
        // The token request body must carry exactly these seven fields.
        assertEquals(new HashSet<>(Arrays.asList("client_id", "client_secret", "username", "accountId", "language", "nonce", "timestamp")), sent.keySet());
        assertEquals("app", sent.getString("client_id"));

        // A base URL ending in "/" must still produce the exact token path.
        new XKFlagShipTokenFetcher(new OpenAPIConfig(base + "/", "app", "s", "robot", "acct")).getToken();
        assertTrue(requests.get(1).startsWith("POST /kapi/oauth2/getToken "), requests.get(1));
        // A refused token request surfaces as a RuntimeException whose message contains the
        // server's "denied".
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> new XKFlagShipTokenFetcher(new OpenAPIConfig(base, "app", "bad", "robot", "acct")).getToken());
        assertTrue(refused.getMessage().contains("denied"));
    }

    @Test
    void k3TokenIsTheSessionIdAndAFailedLoginRaises() {
        // The K3 fetcher returns KDSVCSessionId as the token. Its login parameters go out in the
        // order account, user, app id, secret, then "2052".
        assertEquals("sid-robot-acct", new XKK3APITokenFetcher(new OpenAPIConfig(base, "app", "sec", "robot", "acct")).getToken());
        String sent = requests.get(requests.size() - 1);
        assertTrue(sent.contains("[\"acct\",\"robot\",\"app\",\"sec\",\"2052\"]"), sent);
        assertThrows(RuntimeException.class, () -> new XKK3APITokenFetcher(new OpenAPIConfig(base, "app", "bad", "robot", "acct")).getToken());
    }

    @Test
    void aiPlatformCallsReturnTheServiceAnswers() {
        // Session ids are 32 lowercase hex characters.
        String session = CosmicGaiServiceHelper.buildCosmicSession();
        assertTrue(session.matches("[0-9a-f]{32}"));
        assertTrue(CosmicGaiServiceHelper.buildSession().matches("[0-9a-f]{32}"));
        // Chat into a known session succeeds with or without variables. An unknown session raises
        // KDBizException with "session not found: nope", and a blank question raises as well.
        CosmicGaiServiceHelper.invokeCosmicChat(session, 7L, "收入？");
        CosmicGaiServiceHelper.invokeCosmicChat(session, 7L, "成本？", Collections.singletonMap("year", "2024"));
        KDBizException unknownSession = assertThrows(KDBizException.class, () -> CosmicGaiServiceHelper.invokeCosmicChat("nope", 7L, "x"));
        assertEquals("session not found: nope", unknownSession.getMessage());
        assertThrows(KDBizException.class, () -> CosmicGaiServiceHelper.invokeCosmicChat(session, 7L, " "));

        // The answer map holds data.llmValue, which echoes the process id, the text and the
        // variables. Empty text raises KDBizException.
        Map<String, Object> process = CosmicGaiServiceHelper.syncCallProcess(9L, "算一下", Collections.singletonMap("k", "v"));
        assertEquals("process 9: 算一下 {k=v}", JsonObject.parse(JSON.toJSONString(process)).getJsonObject("data").getString("llmValue"));
        assertThrows(KDBizException.class, () -> CosmicGaiServiceHelper.syncCallProcess(9L, "", null));

        Map<String, Object> vars = new HashMap<>();
        vars.put("year", 2024);
        // The answer echoes the prompt id and the text, plus the variables when any are given. A
        // missing promptId raises KDException, whose message is the service error behind a fixed
        // Chinese prefix.
        assertEquals("prompt 5: 总结 {year=2024}", CosmicGaiServiceHelper.syncCallLlm("总结", 5L, vars));
        assertEquals("prompt 5: 总结", CosmicGaiServiceHelper.syncCallLlm("总结", 5L, null));
        KDException refused = assertThrows(KDException.class, () -> CosmicGaiServiceHelper.syncCallLlm("总结", null, null));
        assertEquals("AI开发平台服务调用失败，失败原因：promptId is required", refused.getMessage());

        JsonObject callback = JsonObject.parse("{\"serviceName\":\"S\"}");
        // The async calls return a non-empty string. They raise KDException when promptId is
        // missing or when the session is unknown.
        assertTrue(CosmicGaiServiceHelper.asyncCallLlm("总结", callback, null, 5L, true).length() > 0);
        assertThrows(KDException.class, () -> CosmicGaiServiceHelper.asyncCallLlm("总结", callback, null, null, true));
        assertTrue(CosmicGaiServiceHelper.asyncCallUseHistoryMsg("问", session, callback, null, 5L, false).length() > 0);
        assertThrows(KDException.class, () -> CosmicGaiServiceHelper.asyncCallUseHistoryMsg("问", "nope", callback, null, 5L, false));
        // "after 3 messages" matches the three successful calls made earlier on this session: two
        // chats and one async history call. Reordering or removing those calls changes the
        // expected text.
        assertEquals("prompt 5: 再问 (after 3 messages)", CosmicGaiServiceHelper.syncCallWithHistory("再问", session, 5L, null));
        // The unknown-session error is wrapped in a KDException that keeps the original message.
        KDException wrapped = assertThrows(KDException.class, () -> CosmicGaiServiceHelper.syncCallWithHistory("再问", "nope", 5L, null));
        assertTrue(wrapped.getMessage().contains("session not found: nope"));
    }
}
