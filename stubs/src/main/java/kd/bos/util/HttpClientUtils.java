/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {
    /**
     * A client with these timeouts (milliseconds), using the JVM's trusted certificates.
     */
    public static HttpClient wrapperHttpClient(int connectionTimeout, int readTimeout) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(connectionTimeout)
                .setConnectionRequestTimeout(connectionTimeout).setSocketTimeout(readTimeout).build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }

    /**
     * Posts the JSON body with these headers and returns the response body, whatever the status.
     */
    public static String postjson(String url, Map<String, String> headers, String body) throws IOException {
        HttpPost post = new HttpPost(url);
        if (headers != null) {
            headers.forEach(post::setHeader);
        }
        post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        HttpResponse response = wrapperHttpClient(30000, 60000).execute(post);
        return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    }
}
