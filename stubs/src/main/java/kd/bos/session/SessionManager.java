/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Attributes kept per global session id.
 */
public class SessionManager {
    private static final Map<String, Map<String, String>> SESSIONS = new ConcurrentHashMap<>();

    public static String getAttributeFromSession(String globalSessionId, String key) {
        Map<String, String> attributes = SESSIONS.get(globalSessionId);
        return attributes == null ? null : attributes.get(key);
    }

    public static void setAttributeToSession(String globalSessionId, String key, String value) {
        SESSIONS.computeIfAbsent(globalSessionId, id -> new ConcurrentHashMap<>()).put(key, value);
    }
}
