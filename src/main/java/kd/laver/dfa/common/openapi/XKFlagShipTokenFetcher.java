/*
 * Gets an access token by posting JSON to the endpoint's kapi/oauth2/getToken path. The body holds
 * client id and secret, user, account, language, a random nonce and a timestamp, and the secret is
 * masked in the request logs. The token is read from data.access_token once errorCode is "0".
 * Every failure is logged and rethrown as a RuntimeException, so AbstractTokenFetcher stores
 * nothing in its cache on failure.
 */
package kd.laver.dfa.common.openapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.laver.dfa.common.utils.HttpClientUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class XKFlagShipTokenFetcher extends AbstractTokenFetcher {
    private static final Log logger = LogFactory.getLog(XKFlagShipTokenFetcher.class);
    private static final String GET_TOKEN_PATH = "kapi/oauth2/getToken";

    private OpenAPIConfig config;
    private final String cacheKey;

    public XKFlagShipTokenFetcher(OpenAPIConfig config) {
        this.config = config;
        // The key comes from the app secret with the same prefix XKK3APITokenFetcher uses, so two
        // fetchers given one secret share a cache entry.
        this.cacheKey = "OPENAPI_TOKEN_CACHE_" + config.getAppSec();
    }

    @Override
    protected String getUniqueCacheKey() {
        return this.cacheKey;
    }

    @Override
    protected String getToken0() {
        // Adds exactly one slash between endpoint and path: endpoints "x/" and "x" both give
        // "x/kapi/oauth2/getToken".
        String address = config.getEndpoint().endsWith("/") ? config.getEndpoint() + GET_TOKEN_PATH : config.getEndpoint() + "/" + GET_TOKEN_PATH;
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            Map<String,Object> requestJsonBody = new LinkedHashMap<String,Object>();
            requestJsonBody.put("client_id",config.getAppId());
            requestJsonBody.put("client_secret",config.getAppSec());
            requestJsonBody.put("username",config.getUser());
            requestJsonBody.put("accountId",config.getAccountId());
            requestJsonBody.put("language","zh_CN");
            requestJsonBody.put("nonce", UUID.randomUUID().toString());
            requestJsonBody.put("timestamp",LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            // 日志中屏蔽密钥
            Map<String,Object> logBody = new LinkedHashMap<String,Object>(requestJsonBody);
            logBody.put("client_secret","******");
            logger.info("FlagShip getToken request:"+ JSON.toJSONString(logBody));
            // Hands the status set 200, 500 and 401 and two timeout values to postAppJson; the
            // returned body is validated below.
            String resultJson = HttpClientUtil.postAppJson(address, headers, JSON.toJSONString(requestJsonBody), new HashSet<>(Arrays.asList(200, 500,401)), 30000, 60000);
            logger.info("FlagShip getToken response json：{},address:{},bodyData:{}", resultJson, address, JSON.toJSONString(logBody));
            if (resultJson == null || resultJson.trim().isEmpty()) {
                throw new RuntimeException("getAccessToken error, result is not valid:"+ resultJson);
            }
            JSONObject jsonObject = JSON.parseObject(resultJson);
            // 业务状态码验证
            if (!"0".equals(jsonObject.getString("errorCode"))) {
                // Reached unless errorCode reads exactly "0"; a missing field reads as null and
                // also lands here.
                throw new RuntimeException(String.format("getAccessToken error, result status invalid. code:%s, errorMsg:%s",
                        jsonObject.getString("errorCode"), jsonObject.getString("message")));
            }
            JSONObject resData = jsonObject.getJSONObject("data");
            // A reply without data makes resData null; the resulting NullPointerException is
            // caught below and rethrown like any other error.
            return resData.getString("access_token");
        } catch (Exception e) {
            logger.error("getAccessToken error:{}", ExceptionUtils.getStackTrace(e));
            // Only the message is carried forward, appended with no separator; the stack trace
            // survives only in the error log line above.
            throw new RuntimeException("getAccessToken error"+ e.getMessage());
        }
    }
}
