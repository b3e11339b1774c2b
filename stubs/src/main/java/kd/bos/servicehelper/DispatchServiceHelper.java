/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.servicehelper;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    /**
     * Only the AI service (cloud "ai", app "gai") is served here, by the stand-in AiServiceStandIn.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if ("ai".equals(cloudId) && "gai".equals(appId)) {
            return AiServiceStandIn.invoke(serviceName, methodName, params);
        }
        throw new KDException("service not found: " + cloudId + "/" + appId + "/" + serviceName);
    }
}
