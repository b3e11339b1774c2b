/*
 * Immutable holder for the values needed to reach an OpenAPI service: endpoint, app id and its
 * secret, user and account id. All five are set once by the constructor without any checks, so
 * null or blank values pass straight through to whoever reads them through the getters.
 */
package kd.laver.dfa.common.openapi;

/**
 * OpenAPI 连接配置
 */
public class OpenAPIConfig {

    /**
     * 服务地址，例如 http://host:port
     */
    private final String endpoint;
    private final String appId;
    private final String appSec;
    private final String user;
    private final String accountId;

    public OpenAPIConfig(String endpoint, String appId, String appSec, String user, String accountId) {
        this.endpoint = endpoint;
        this.appId = appId;
        this.appSec = appSec;
        this.user = user;
        this.accountId = accountId;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSec() {
        return appSec;
    }

    public String getUser() {
        return user;
    }

    public String getAccountId() {
        return accountId;
    }
}
