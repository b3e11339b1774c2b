/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.servicehelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDException;

/**
 * A plain stand-in for the platform's AI service. It keeps sessions and their messages in memory
 * and answers in the service's shapes: GaiService (newSession, chat) with a JSON string
 * {errorCode, message, data}; GaiProcessService.syncCall and GaiPromptService (syncCall, asyncCall,
 * asyncCallUseHistoryMsg, syncCallUseHistoryMsg) with a map {errCode, status, errMsg, data.llmValue
 * or requestId}. The answer text is made from the input and variables received; a missing
 * prompt id or an unknown session gets an error answer.
 */
final class AiServiceStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, List<String>> SESSIONS = new ConcurrentHashMap<>();

    private AiServiceStandIn() {
    }

    static Object invoke(String serviceName, String methodName, Object[] params) {
        switch (serviceName + "." + methodName) {
            case "GaiService.newSession":
                return newSession(read((String) params[0]));
            case "GaiService.chat":
                return chat(read((String) params[0]));
            case "GaiProcessService.syncCall":
                return answer("process " + params[0] + ": " + text(params[1], params[2]));
            case "GaiPromptService.syncCall":
                return params[0] == null ? refuse("promptId is required") : answer(prompt(params[0], params[1], params[2]));
            case "GaiPromptService.asyncCall":
                return params[2] == null ? refuse("promptId is required") : accepted();
            case "GaiPromptService.asyncCallUseHistoryMsg":
                return withHistory((String) params[1], params[3], params[4], params[5], false);
            case "GaiPromptService.syncCallUseHistoryMsg":
                return withHistory((String) params[0], params[1], params[2], params[3], true);
            default:
                throw new KDException("service not found: " + serviceName + "." + methodName);
        }
    }

    private static JsonNode read(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (IOException e) {
            throw new KDException("bad request: " + e.getMessage());
        }
    }

    private static String write(Map<String, Object> response) {
        try {
            return MAPPER.writeValueAsString(response);
        } catch (IOException e) {
            throw new KDException(e.getMessage());
        }
    }

    private static String gaiResponse(String errorCode, String message, Map<String, Object> data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("errorCode", errorCode);
        response.put("message", message);
        response.put("data", data);
        return write(response);
    }

    private static String newSession(JsonNode request) {
        if (request.path("assistantId").asText("").isEmpty() || !request.hasNonNull("callbackInfo")) {
            return gaiResponse("400", "assistantId and callbackInfo are required", null);
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(sessionId, new ArrayList<>());
        Map<String, Object> data = new HashMap<>();
        data.put("sessionId", sessionId);
        return gaiResponse("0", "success", data);
    }

    private static String chat(JsonNode request) {
        List<String> history = SESSIONS.get(request.path("sessionId").asText());
        if (history == null) {
            return gaiResponse("404", "session not found: " + request.path("sessionId").asText(), null);
        }
        history.add(request.path("message").path("query").asText());
        Map<String, Object> data = new HashMap<>();
        data.put("requestId", UUID.randomUUID().toString());
        return gaiResponse("0", "success", data);
    }

    private static String text(Object input, Object variables) {
        return variables instanceof Map && !((Map<?, ?>) variables).isEmpty()
                ? input + " " + new TreeMap<>((Map<?, ?>) variables) : String.valueOf(input);
    }

    private static String prompt(Object promptId, Object input, Object variables) {
        return "prompt " + promptId + ": " + text(input, variables);
    }

    /**
     * The llmValue placed here is only the echo text built by prompt or text, unlike the
     * platform's prompt and process services, which return the reply of a language model.
     */
    private static Map<String, Object> answer(String llmValue) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("errCode", "0");
        response.put("status", true);
        Map<String, Object> data = new HashMap<>();
        data.put("llmValue", llmValue);
        response.put("data", data);
        return response;
    }

    private static Map<String, Object> accepted() {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("errCode", "0");
        response.put("status", true);
        response.put("requestId", UUID.randomUUID().toString());
        return response;
    }

    private static Map<String, Object> refuse(String errMsg) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("errCode", "1");
        response.put("status", false);
        response.put("errMsg", errMsg);
        return response;
    }

    private static Map<String, Object> withHistory(String sessionId, Object promptId, Object input, Object variables, boolean sync) {
        List<String> history = sessionId == null ? null : SESSIONS.get(sessionId);
        if (history == null) {
            return refuse("session not found: " + sessionId);
        }
        if (promptId == null) {
            return refuse("promptId is required");
        }
        String llmValue = prompt(promptId, input, variables) + " (after " + history.size() + " messages)";
        history.add(String.valueOf(input));
        return sync ? answer(llmValue) : accepted();
    }
}
