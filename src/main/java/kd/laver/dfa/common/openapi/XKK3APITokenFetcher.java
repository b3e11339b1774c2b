/*
 * Logs in with an app secret by posting a positional "parameters" array of account, user, app id,
 * secret and a fixed fifth value. When LoginResultType is non-zero, it returns KDSVCSessionId as
 * the token. Every failure is logged and rethrown as a RuntimeException, so nothing is cached on
 * failure.
 */
package kd.laver.dfa.common.openapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class XKK3APITokenFetcher extends AbstractTokenFetcher {
    private static final Log logger = LogFactory.getLog(XKK3APITokenFetcher.class);
    private static final String GET_TOKEN_PATH = "Kingdee.BOS.WebApi.ServicesStub.AuthService.LoginByAppSecret.common.kdsvc";

    private OpenAPIConfig config;
    private final String cacheKey;

    public XKK3APITokenFetcher(OpenAPIConfig config) {
        this.config = config;
        this.cacheKey = "OPENAPI_TOKEN_CACHE_" + config.getAppSec();
    }

    @Override
    protected String getUniqueCacheKey() {
        return this.cacheKey;
    }

    @Override
    protected String getToken0() {
        try {
            String[] arr={config.getAccountId(),config.getUser(),config.getAppId(),config.getAppSec(),"2052"};
            String url = config.getEndpoint().endsWith("/") ? config.getEndpoint() + GET_TOKEN_PATH : config.getEndpoint() + "/" + GET_TOKEN_PATH;
            HashMap<String, String> head = new HashMap<>();
            head.put("Content-Type", "application/json");

            JSONObject body = new JSONObject();
            // Round-trips the String array through JSON to get a JSONArray, producing
            // {"parameters":[account,user,appId,secret,"2052"]}.
            body.put("parameters", JSONArray.parseArray(JSON.toJSONString(arr)));

            // 日志中屏蔽密钥
            String[] logArr = arr.clone();
            // Index 3 must stay the secret's position in arr, or the real secret would reach the
            // log.
            logArr[3] = "******";
            JSONObject logBody = new JSONObject();
            logBody.put("parameters", JSONArray.parseArray(JSON.toJSONString(logArr)));
            logger.info("K3Cloud getToken request:"+ logBody.toJSONString());

            String responseStr = HttpClientUtils.postjson(url, head, body.toJSONString());

            logger.info("K3Cloud getToken response json：{},address:{},bodyData:{}", responseStr, url, JSON.toJSONString(responseStr));

            // Only null is rejected here; an empty or non-JSON reply fails at parsing or the next
            // lookup and is caught below.
            if (Objects.isNull(responseStr)) {
                throw new RuntimeException("K3Cloud getAccessToken error, result is not null:");
            }

            JSONObject respObject = JSON.parseObject(responseStr);
            Integer loginResultType = respObject.getInteger("LoginResultType");
            // Unboxing means a missing LoginResultType throws NullPointerException; 0 counts as
            // failure and every other value is accepted.
            if (loginResultType == 0) {
                throw new RuntimeException("K3Cloud getAccessToken error, result is not unvaild:"+ responseStr);
            }

            // The session id serves as the token that AbstractTokenFetcher caches.
            return respObject.getString("KDSVCSessionId");
        } catch (Exception e) {
            logger.error("getAccessToken error:{}", ExceptionUtils.getStackTrace(e));
            throw new RuntimeException("getAccessToken error"+ e.getMessage());
        }
    }
}
