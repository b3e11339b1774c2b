/*
 * Contract for getting an access token either directly or through a cache.
 */
package kd.laver.dfa.common.openapi;

public interface TokenFetcher {

    String getToken();

    String getTokenFromCache();
}
