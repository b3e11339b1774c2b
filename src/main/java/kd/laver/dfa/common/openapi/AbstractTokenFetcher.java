/*
 * Lazily fetches and caches an access token. getTokenFromCache reads the entry under the
 * subclass's key; when that entry is blank, it calls getToken, which just delegates to getToken0,
 * and stores the result with lifetime 1800. Calling getToken directly never touches the cache.
 */
package kd.laver.dfa.common.openapi;

import kd.laver.dfa.common.cache.AppCacheUtil;
import kd.laver.dfa.common.utils.StringUtils;

public abstract class AbstractTokenFetcher implements TokenFetcher {

    public AbstractTokenFetcher() {
    }

    public String getToken() {
        return this.getToken0();
    }

    public String getTokenFromCache() {
        String accessToken = AppCacheUtil.get(this.getUniqueCacheKey());
        if (StringUtils.isBlank(accessToken)) {
            accessToken = this.resetAccessToken();
        }

        return accessToken;
    }

    private String resetAccessToken() {
        String accessToken = this.getToken();
        AppCacheUtil.put(this.getUniqueCacheKey(), accessToken, 1800);
        return accessToken;
    }

    protected abstract String getUniqueCacheKey();

    protected abstract String getToken0();
}
