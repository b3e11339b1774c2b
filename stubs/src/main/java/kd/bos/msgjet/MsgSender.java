/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.msgjet;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Instead of a websocket, logs each message and keeps it in an outbox per websocket id.
 */
public class MsgSender {
    private static final Log log = LogFactory.getLog(MsgSender.class);
    private final Map<String, List<String>> outboxes = new ConcurrentHashMap<>();

    public void send(String wsIdentify, String jsonMessage) {
        log.info("websocket {} <- {}", wsIdentify, jsonMessage);
        outboxes.computeIfAbsent(String.valueOf(wsIdentify), ws -> new CopyOnWriteArrayList<>()).add(jsonMessage);
    }

    /**
     * The messages sent to a websocket id so far, oldest first.
     */
    public List<String> getOutbox(String wsIdentify) {
        return outboxes.computeIfAbsent(String.valueOf(wsIdentify), ws -> new CopyOnWriteArrayList<>());
    }
}
