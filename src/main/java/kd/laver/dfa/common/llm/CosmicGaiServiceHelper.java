/*
 * Wraps calls to the "ai"/"gai" biz services through DispatchServiceHelper. It creates sessions
 * with a callback target, sends chat messages to a process skill, and calls prompts synchronously
 * or asynchronously, with or without session history. Requests go out as a serialized JsonObject
 * or as positional Object arrays. Most responses are read back as JSON and checked for a "0" error
 * code, and prompt calls also need a true status, before a session id, request id or llmValue text
 * is returned. Failures surface as assertion errors or as KDException with code -1 and a localised
 * message.
 */
package kd.laver.dfa.common.llm;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.laver.dfa.common.assertion.Assert;
import kd.laver.dfa.common.entity.json.JsonObject;
import kd.laver.dfa.common.request.ResManagerCustom;
import kd.laver.dfa.common.utils.JsonUtils;

public class CosmicGaiServiceHelper {

    private static final Log log = LogFactory.getLog(CosmicGaiServiceHelper.class);

    /**
     * Sent as assistantId in every session request built by buildSession(String, String).
     */
    public static final String DEFAULT_ASSISTANT = "10000";
    /**
     * 默认回调服务
     */
    public static final String DEFAULT_CALLBACK_SERVICE = "WorkflowCallbackDispatcher";
    /**
     * 默认回调方法
     */
    public static final String DEFAULT_CALLBACK_METHOD = "process";

    private CosmicGaiServiceHelper() {

    }

    /**
     * 构建新的会话
     *
     * @return 会话id
     */
    public static String buildCosmicSession() {

        // Goes through the one-argument overload, so the callback method becomes
        // "getCosmicAssistantResponse".
        return buildSession("CosmicCallBackService");
    }

    /**
     * 构建新的会话
     *
     * @param callBackService 回调服务
     * @param methodName      回调方法
     * @return 会话id
     */
    public static String buildSession(String callBackService, String methodName) {
        JsonObject sessionParam = new JsonObject();
        sessionParam.put("assistantId", DEFAULT_ASSISTANT);
        // 构建callbackInfo
        JsonObject callBackServiceParam = new JsonObject();
        // Cloud and app in the callback are fixed as "laver" and "dfa"; only the service and
        // method names vary between overloads.
        callBackServiceParam.put("cloudId", "laver");
        callBackServiceParam.put("appId", "dfa");
        callBackServiceParam.put("serviceName", callBackService);
        callBackServiceParam.put("methodName", methodName);
        sessionParam.put("callbackInfo", callBackServiceParam);

        // The whole request is passed as one serialized JSON string argument, and the reply must
        // be a String or the cast throws ClassCastException.
        String sessionResponse = (String) DispatchServiceHelper.invokeBizService(
                "ai",
                "gai",
                "GaiService",
                "newSession",
                new Object[] { JsonUtils.serializeObject(sessionParam) });
        // A blank reply fails here, before any parsing is tried.
        Assert.notBlank(sessionResponse,
                ResManagerCustom.loadKDString("AI开发平台，session创建失败", "CosmicGaiServiceHelper_0",
                        "laver-dfa-service"));
        log.info("cosmic newSession response: {}", sessionResponse);
        JsonObject sessionResponseObj = JsonObject.parse(sessionResponse);
        String errorCode = sessionResponseObj.getString("errorCode");
        String message = sessionResponseObj.getString("message");
        // Only errorCode "0" counts as success; a missing errorCode also fails, and the reply's
        // message becomes the failure text.
        Assert.isTrue("0".equals(errorCode), message);
        JsonObject sessionData = sessionResponseObj.getJsonObject("data");
        // data must be present, but a data object without sessionId still returns null.
        Assert.notNull(sessionData,
                ResManagerCustom.loadKDString("AI开发平台，data数据返回未空",
                        "CosmicGaiServiceHelper_1", "laver-dfa-service"));
        return sessionData.getString("sessionId");
    }

    /**
     * 构建新的会话
     *
     * @param callBackService 回调服务
     * @return 会话id
     */
    public static String buildSession(String callBackService) {

        return buildSession(callBackService, "getCosmicAssistantResponse");
    }

    /**
     * 构建新的会话
     *
     * @return 会话id
     */
    public static String buildSession() {

        // Uses the "WorkflowCallbackDispatcher" service with method "process" instead of the
        // Cosmic callback used by the other overloads.
        return buildSession(DEFAULT_CALLBACK_SERVICE, DEFAULT_CALLBACK_METHOD);
    }

    /**
     * 调用cosmic 聊天业务，支持指定加工库输入参数
     *
     * @param cosmicSessionId cosmic session id
     * @param processId       加工库id
     * @param payload         用户输入
     * @param params          指定参数
     */
    public static void invokeCosmicChat(String cosmicSessionId, long processId, String payload,
            Map<String, String> params) {
        // A blank payload is rejected before any remote call is made.
        Assert.notBlank(payload,
                ResManagerCustom.loadKDString("请输入文本信息，以便回答您的问题", "CosmicGaiServiceHelper_2",
                        "laver-dfa-service"));
        JsonObject chatParam = new JsonObject();
        chatParam.put("sessionId", cosmicSessionId);
        JsonObject messageObj = new JsonObject();
        // The process id is sent as skillId with skillType "process"; params may be null, as from
        // the three-argument overload, and is put in unchanged.
        messageObj.put("skillId", processId);
        messageObj.put("skillType", "process");
        messageObj.put("inputParams", params);
        messageObj.put("query", payload);
        chatParam.put("message", messageObj);
        String chatResponseStr = (String) DispatchServiceHelper.invokeBizService(
                "ai",
                "gai",
                "GaiService",
                "chat",
                new Object[] { JsonUtils.serializeObject(chatParam) });
        log.info("cosmic create chat response: {}", chatResponseStr);
        JsonObject chatResponse = JsonObject.parse(chatResponseStr);
        String errorCode = chatResponse.getString("errorCode");
        String message = chatResponse.getString("message");
        // Nothing is returned; beyond errorCode and message, the chat reply is ignored, so results
        // can only arrive through the session's callback.
        Assert.isTrue("0".equals(errorCode), message);
    }

    /**
     * 调用cosmic 聊天业务
     *
     * @param cosmicSessionId cosmic session id
     * @param processId       加工库id
     * @param payload         用户输入
     */
    public static void invokeCosmicChat(String cosmicSessionId, long processId, String payload) {
        invokeCosmicChat(cosmicSessionId, processId, payload, null);
    }

    /**
     * Passes processId, payload and params positionally to GaiProcessService.syncCall and returns
     * its map as is. Unlike the other calls it does not check any error code, and it returns null
     * if the service returns null.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> syncCallProcess(long processId, String payload, Map<String, String> params) {
        Assert.notBlank(payload,
                ResManagerCustom.loadKDString("请输入文本信息，以便回答您的问题", "CosmicGaiServiceHelper_2",
                        "laver-dfa-service"));
        return (Map<String, Object>) (DispatchServiceHelper.invokeBizService(
                "ai",
                "gai",
                "GaiProcessService",
                "syncCall",
                new Object[] { processId, payload, params }));
    }

    /**
     * 同步调用提示词
     *
     * @param input     用户输入
     * @param promptId  提示词id
     * @param varParams 变量参数
     * @return 大模型返回内容
     */
    @SuppressWarnings("unchecked")
    public static String syncCallLlm(String input, Long promptId, Map<String, Object> varParams) {
        log.info("CosmicChatServiceHelper syncCallLlm request input : {}, promptId: {}, paramsStr: {}", input,
                promptId, JsonUtils.serializeObject(varParams));

        // A null varParams is replaced by an empty map, so the prompt service always receives a
        // map; the log line above still shows the original value.
        if (varParams == null) {
            varParams = new HashMap<>();
        }

        Map<String, Object> responseMap = (Map<String, Object>) (DispatchServiceHelper.invokeBizService(
                "ai",
                "gai",
                "GaiPromptService",
                "syncCall",
                new Object[] { promptId, input, varParams }));
        if (responseMap != null) {
            // The reply map is serialized and parsed again so its fields can be read through
            // JsonObject.
            String responseStr = JsonUtils.serializeObject(responseMap);
            log.info("syncCallLlm cosmic response : {}", responseStr);
            JsonObject response = JsonObject.parse(responseStr);
            // Note the key is errCode here, not errorCode as in the session and chat replies.
            String errorCode = response.getString("errCode");
            // A missing or null status counts as false, so {"errCode":"0"} with no status goes to
            // the failure branch.
            boolean status = Boolean.TRUE.equals(response.getBoolean("status"));
            if ("0".equals(errorCode) && status) {

                JsonObject data = response.getJsonObject("data");
                // Missing or empty data yields an empty string rather than null; otherwise
                // llmValue is returned.
                if (data == null || data.isEmpty()) {
                    return "";
                }
                return data.getStringValue("llmValue");
            }
            String message = response.getStringValue("errMsg");
            throw new KDException(new ErrorCode("-1", String.format(ResManagerCustom.loadKDString(
                    "AI开发平台服务调用失败，失败原因：%s", "CosmicGaiServiceHelper_3", "laver-dfa-service"),
                    message)));
        } else {
            // A null reply is reported as "no response" instead of as a failure reason.
            throw new KDException(new ErrorCode("-1",
                    ResManagerCustom.loadKDString("AI开发平台服务无响应，请稍后重试。",
                            "CosmicGaiServiceHelper_4", "laver-dfa-service")));
        }
    }

    /**
     * 异步调用提示词
     *
     * @param input        用户输入
     * @param callBackInfo 回调信息
     * @param varParams    变量参数
     * @param promptId     提示词id
     * @param isStream     是否流式返回
     * @return 请求id
     */
    @SuppressWarnings("unchecked")
    public static String asyncCallLlm(String input, JsonObject callBackInfo, Map<String, String> varParams,
            Long promptId, boolean isStream) {
        // This initial map is replaced by the dispatch result and only matters if the call returns
        // nothing usable.
        Map<String, Object> response = new HashMap<>(8);
        if (varParams == null) {
            varParams = new HashMap<>();
        }

        log.info("CosmicChatServiceHelper asyncCallLlm request input : {}, promptId: {}, paramsStr: {}", input,
                promptId, JsonUtils.serializeObject(varParams));
        // 参数顺序：callbackInfo, isStream, promptId, input, params
        Object[] params = new Object[] { callBackInfo, isStream, promptId, input, varParams };
        // Any exception from the dispatch is rewrapped as KDException with code -1, keeping only
        // the exception's message.
        try {
            response = (Map<String, Object>) (DispatchServiceHelper.invokeBizService(
                    "ai",
                    "gai",
                    "GaiPromptService",
                    "asyncCall",
                    params));
        } catch (Exception e) {
            log.info("asyncCallLlm 调用失败,error:{}", e);
            throw new KDException(new ErrorCode("-1", String.format(ResManagerCustom.loadKDString(
                    "AI开发平台服务调用失败，失败原因：%s", "CosmicGaiServiceHelper_3", "laver-dfa-service"),
                    e.getMessage())));
        }

        // Success needs errCode "0" and status true, the same test as syncCallLlm.
        if (response != null) {
            log.info("CosmicChatServiceHelper asyncCallLlm 执行成功，结果 ：{}", JsonUtils.serializeObject(response));
            String responseStr = JsonUtils.serializeObject(response);
            log.info("syncCallLlm cosmic response : {}", responseStr);
            JsonObject result = JsonObject.parse(responseStr);
            String errorCode = result.getString("errCode");
            boolean status = Boolean.TRUE.equals(result.getBoolean("status"));
            if ("0".equals(errorCode) && status) {
                // Only requestId is read on success; no data field is returned.
                return result.getString("requestId");
            } else {
                String message = result.getStringValue("errMsg");
                throw new KDException(new ErrorCode("-1",
                        String.format(ResManagerCustom.loadKDString("AI开发平台服务调用失败，失败原因：%s", "CosmicGaiServiceHelper_3",
                                "laver-dfa-service"), message)));
            }
        }
        // A null reply returns null here, while syncCallLlm throws for the same case.
        return null;
    }

    @SuppressWarnings("unchecked")
    public static String asyncCallUseHistoryMsg(String input, String chatSessionId, JsonObject callBackInfo,
                                                Map<String, String> varParams,
                                                Long promptId, boolean isStream) {
        // Unlike asyncCallLlm, varParams is not defaulted, so a null map is passed to the service
        // unchanged.
        Map<String, Object> response = new HashMap<>(8);

        log.info("CosmicChatServiceHelper asyncCallLlm request input : {}, promptId: {}, paramsStr: {}", input,
                promptId, JsonUtils.serializeObject(varParams));
        // 参数顺序：callbackInfo, chatSessionId, isStream, promptId, input, params
        Object[] params = new Object[] { callBackInfo, chatSessionId, isStream, promptId, input, varParams };
        // The positional order must match the remote method: chatSessionId comes second, after
        // callBackInfo.
        try {
            response = (Map<String, Object>) (DispatchServiceHelper.invokeBizService(
                    "ai",
                    "gai",
                    "GaiPromptService",
                    "asyncCallUseHistoryMsg",
                    params));
        } catch (Exception e) {
            log.info("asyncCallLlm 调用失败,error:{}", e);
            throw new KDException(new ErrorCode("-1", String.format(ResManagerCustom.loadKDString(
                    "AI开发平台服务调用失败，失败原因：%s", "CosmicGaiServiceHelper_3", "fi-dfa-chat"),
                    e.getMessage())));
        }

        // The reply is checked the same way as in asyncCallLlm: errCode "0" and status true return
        // requestId, anything else throws.
        if (response != null) {
            log.info("CosmicChatServiceHelper asyncCallLlm 执行成功，结果 ：{}", JsonUtils.serializeObject(response));
            String responseStr = JsonUtils.serializeObject(response);
            log.info("syncCallLlm cosmic response : {}", responseStr);
            JsonObject result = JsonObject.parse(responseStr);
            String errorCode = result.getString("errCode");
            boolean status = Boolean.TRUE.equals(result.getBoolean("status"));
            if ("0".equals(errorCode) && status) {
                return result.getString("requestId");
            } else {
                String message = result.getStringValue("errMsg");
                throw new KDException(new ErrorCode("-1",
                        String.format(ResManagerCustom.loadKDString("AI开发平台服务调用失败，失败原因：%s", "CosmicGaiServiceHelper_3",
                                "fi-dfa-chat"), message)));
            }
        }
        // A null reply returns null instead of throwing.
        return null;
    }

    /**
     * Calls the prompt synchronously within a chat session and returns the llmValue text, or an
     * empty string when data is missing or empty.
     */
    @SuppressWarnings("unchecked")
    public static String syncCallWithHistory(String input, String chatSessionId, Long promptId, Map<String, String> varParams) {
        Map<String, Object> responseMap = new HashMap<>(8);

        log.info("CosmicChatServiceHelper asyncCallLlm request input : {}, promptId: {}, paramsStr: {}", input,
                promptId, JsonUtils.serializeObject(varParams));
        // The positional order is chatSessionId, promptId, input, varParams, and varParams is not
        // defaulted when null.
        Object[] params = new Object[] { chatSessionId, promptId, input, varParams };
        // The try block covers both the call and the reply checks, so the KDExceptions thrown
        // inside it are caught below and wrapped again in the same failure template.
        try {
            responseMap = (Map<String, Object>) (DispatchServiceHelper.invokeBizService(
                    "ai",
                    "gai",
                    "GaiPromptService",
                    "syncCallUseHistoryMsg",
                    params));
            if (responseMap != null) {
                String responseStr = JsonUtils.serializeObject(responseMap);
                log.info("syncCallLlm cosmic response : {}", responseStr);
                JsonObject response = JsonObject.parse(responseStr);
                String errorCode = response.getString("errCode");
                boolean status = Boolean.TRUE.equals(response.getBoolean("status"));
                // Success needs errCode "0" and status true; for example, errCode "0" with status
                // false still throws with errMsg.
                if (!("0".equals(errorCode) && status)) {
                    String message = response.getStringValue("errMsg");
                    throw new KDException(new ErrorCode("-1",
                            String.format(ResManagerCustom.loadKDString("AI开发平台服务调用失败，失败原因：%s", "CosmicGaiServiceHelper_3",
                                    "laver-dfa-service"), message)));
                }
                JsonObject data = response.getJsonObject("data");
                if (data == null || data.isEmpty()) {
                    return "";
                }
                return data.getStringValue("llmValue");

            } else {
                throw new KDException(new ErrorCode("-1",
                        ResManagerCustom.loadKDString("AI开发平台服务无响应，请稍后重试。",
                                "CosmicGaiServiceHelper_4", "laver-dfa-service")));
            }
        } catch (Exception e) {
            // Reached both by dispatch failures and by the no-response and failure exceptions
            // thrown above, which all leave as KDException with code -1.
            log.info("asyncCallLlm 调用失败,error:{}", e);
            throw new KDException(new ErrorCode("-1", String.format(ResManagerCustom.loadKDString(
                    "AI开发平台服务调用失败，失败原因：%s", "CosmicGaiServiceHelper_3", "fi-dfa-chat"),
                    e.getMessage())));
        }

    }
}
