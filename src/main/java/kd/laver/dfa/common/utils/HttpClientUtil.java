/*
 * Sends HTTP POST requests with a JSON body and GET requests with form-encoded query parameters.
 * The response body is returned as text only when the status code is in a caller-supplied set, 200
 * and 500 by default, and "" is returned otherwise. Each call picks its client from the URL
 * scheme: https uses the platform's wrapped client built with the given timeouts, and plain http
 * uses a new default client that is closed after the request. POST turns timeouts and I/O failures
 * into KDBizException, while GET logs every failure and returns an empty string.
 */
package kd.laver.dfa.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;
import kd.laver.dfa.common.request.ResManagerCustom;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * http请求的封装
 */
public class HttpClientUtil {
    private static final Log logger = LogFactory.getLog(HttpClientUtil.class);
    private static final String SCHEME_HTTPS = "https";
    /**
     * Both defaults are in milliseconds: 12 seconds to connect or to wait for a pooled connection,
     * and 60 seconds of socket inactivity while reading.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 12000;
    private static final int DEFAULT_READ_TIMEOUT = 60000;

    private HttpClientUtil() {

    }

    /**
     * Lines are joined with their line breaks removed and decoded with the platform default
     * charset. A read error is logged and the text read so far is returned.
     */
    private static String getHTMLContent(InputStream in) {
        StringBuilder sb = new StringBuilder();
        try {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            logger.error("getHTMLContent error", e);
        }

        return sb.toString();
    }

    /**
     * 创建httpClient
     */
    private static HttpClient createHttpClient() {
        return HttpClients.createDefault();
    }

    public static String postAppJson(String url, Map<String, String> header, String param) {
        // The defaults treat 200 and 500 as responses whose body is read, so a server-error body
        // still reaches the caller.
        return postAppJson(url, header, param, new HashSet<>(Arrays.asList(200, 500)));
    }

    public static String postAppJson(String url, Map<String, String> header, String param, Set<Integer> decodeStatus) {
        return postAppJson(url, header, param, decodeStatus, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String postAppJson(String url, Map<String, String> header, String param, Set<Integer> decodeStatus, int connectionTimeout, int readTimeout) {
        String data = "";
        HttpPost post = new HttpPost(url);
        URI uri = post.getURI();
        HttpClient client;

        // The scheme is compared exactly to lowercase "https", so any other scheme takes the plain
        // client path. A null wrapped client means no request is sent and "" is returned.
        if (SCHEME_HTTPS.equals(uri.getScheme())) {
            client = HttpClientUtils.wrapperHttpClient(connectionTimeout, readTimeout);
            if (client == null) {
                return data;
            }
        } else {
            client = createHttpClient();
        }

        // The connection-request timeout reuses the connect value, so waiting for a pooled
        // connection has the same limit.
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectionTimeout)
                .setConnectionRequestTimeout(connectionTimeout).setSocketTimeout(readTimeout).build();
        post.setConfig(requestConfig);

        try {

            if (header != null && header.size() != 0) {
                header.forEach(post::setHeader);
            }

            // A blank or null param is sent as "{}", so the request always carries a JSON object
            // body.
            String jsEntity = "{}";

            if (StringUtils.isNotBlank(param)) {
                jsEntity = param;
            }

            // ContentType.APPLICATION_JSON encodes the body as UTF-8, and the header set just
            // after states the charset explicitly.
            StringEntity se = new StringEntity(jsEntity, ContentType.APPLICATION_JSON);
            //post请求是将参数放在请求体里面传过去的;这里将entity放入post请求体中
            se.setContentType("application/json; charset=UTF-8");
            post.setEntity(se);

            HttpResponse response = client.execute(post);

            // A null or empty set falls back to {200, 500}, so passing an empty set does not turn
            // decoding off.
            if (CollectionUtils.isEmpty(decodeStatus)) {
                decodeStatus = new HashSet<>(Arrays.asList(200, 500));
            }

            /*
             * 如果连接成功并且返回状态值为成功（200/500），则把返回值转换成字符串
             */
            if (decodeStatus.contains(response.getStatusLine().getStatusCode())) {
                // 读取服务器返回过来的json字符串数据
                HttpEntity resEntity = response.getEntity();
                // 判断返回上下文是否压缩过
                Header respHeader = resEntity.getContentEncoding();
                // Only gzip or x-gzip content encoding is decompressed by hand, and getHTMLContent
                // joins the decoded lines without line breaks.
                if (respHeader != null && ("gzip".equalsIgnoreCase(respHeader.getValue())
                        || "x-gzip".equalsIgnoreCase(respHeader.getValue()))) {
                    GzipDecompressingEntity gzipEntity = new GzipDecompressingEntity(resEntity);
                    InputStream in = gzipEntity.getContent();
                    data = getHTMLContent(in);
                } else {
                    // EntityUtils decodes with the entity's declared charset and falls back to
                    // ISO-8859-1 when none is declared.
                    data = EntityUtils.toString(resEntity);
                }
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and ConnectTimeoutException are IOException subclasses, so
            // both clauses must stay above the IOException clause. Read and connect timeouts each
            // get their own localized message.
            logger.warn("Http post SocketTimeoutException", e);
            throw new KDBizException(ResManagerCustom.loadKDString(
                    "加载数据时间超过设定值",
                    "HttpClientUtil_0", "bos-ext-di-utils"));
        } catch (ConnectTimeoutException e) {
            logger.warn("Http post SocketTimeoutException", e);
            throw new KDBizException(ResManagerCustom.loadKDString(
                    "Http连接时间超过设定的值",
                    "HttpClientUtil_1", "bos-ext-di-utils"));
        } catch (IOException e) {
            logger.warn("Http post error", e);
            // Any other I/O failure is reported with a fixed message, and the cause appears only
            // in the log.
            throw new KDBizException("Http post IO error");
        } finally {
            // The connection is released even when the status is not decoded and the body is left
            // unread. A client built here for plain http is closed after its one request.
            post.releaseConnection();
            if (!SCHEME_HTTPS.equals(uri.getScheme())) {
                org.apache.http.client.utils.HttpClientUtils.closeQuietly(client);
            }
        }

        return data;
    }

    public static String get(String url, Map<String, String> headers, Map<String, Object> body) {
        return get(url, headers, body, new HashSet<>(Arrays.asList(200, 500)));
    }

    public static String get(String url, Map<String, String> headers, Map<String, Object> body, Set<Integer> decodeStatus) {
        return get(url, headers, body, decodeStatus, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String get(String url, Map<String, String> headers, Map<String, Object> body, Set<Integer> decodeStatus, int connectionTimeout, int readTimeout) {
        String content = "";
        String strBody = "";

        // Body entries become query parameters, not a request body: {q="a b", n=2} becomes
        // "q=a+b&n=2", in the map's iteration order.
        if (body != null && body.size() != 0) {
            List<BasicNameValuePair> params = new ArrayList<>(body.size());
            body.forEach((k, v) -> params.add(new BasicNameValuePair(k, v.toString())));

            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                strBody = EntityUtils.toString(entity);
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                // An encoding failure here is only logged, so strBody stays "" and the URL is used
                // without a query.
                logger.error("Http get error", unsupportedEncodingException);
            } catch (ParseException parseException) {
                logger.error("Http get error", parseException);
            } catch (IOException ioException) {
                logger.error("Http get error", ioException);
            }
        }
        BufferedReader in = null;
        HttpGet request = new HttpGet();
        HttpClient createdClient = null;
        try {
            String destUrl;
            // A query is appended after "?" only when it is non-blank, so a URL ending in "/list"
            // becomes ".../list?q=a+b".
            if (StringUtils.isBlank(strBody)) {
                destUrl = url;
            } else {
                destUrl = url + "?" + strBody;
            }
            HttpClient httpClient;
            // The scheme is read from url without the query. URI.create throws
            // IllegalArgumentException for a malformed url, and the catch-all below logs it.
            URI uri = URI.create(url);
            if (SCHEME_HTTPS.equals(uri.getScheme())) {
                httpClient = HttpClientUtils.wrapperHttpClient(connectionTimeout, readTimeout);
                if (httpClient == null) {
                    return content;
                }
            } else {
                // On the https path createdClient stays null, and closeQuietly ignores null.
                httpClient = createdClient = createHttpClient();
            }

            if (headers != null && headers.size() != 0) {
                headers.forEach(request::setHeader);
            }

            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectionTimeout)
                    .setConnectionRequestTimeout(connectionTimeout).setSocketTimeout(readTimeout).build();
            request.setConfig(requestConfig);
            request.setURI(new URI(destUrl));
            HttpResponse response = httpClient.execute(request);
            // A null response returns "", and the finally block still releases the request.
            if (response == null) {
                return content;
            }

            if (CollectionUtils.isEmpty(decodeStatus)) {
                decodeStatus = new HashSet<>(Arrays.asList(200, 500));
            }

            /*
             * 如果连接成功并且返回状态值为成功（200/500），则把返回值转换成字符串
             */
            if (decodeStatus.contains(response.getStatusLine().getStatusCode())) {
                in = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Each line is terminated again with the platform line separator, so the body
                // "a\nb" becomes "a\nb\n" on Unix-like systems. The text is decoded with the
                // default charset.
                String NL = System.getProperty("line.separator");
                while ((line = in.readLine()) != null) {
                    sb.append(line).append(NL);
                }
                content = sb.toString();
            }

        } catch (Exception e) {
            // Every failure here, including timeouts and bad URLs, is logged and swallowed, so
            // callers get "" rather than an exception.
            logger.error("Http get error", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioException) {
                    logger.error("in close error", ioException);
                }
            }
            // 释放连接，并关闭为http请求新建的客户端
            request.releaseConnection();
            org.apache.http.client.utils.HttpClientUtils.closeQuietly(createdClient);
        }

        return content;
    }

}
