/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.url;

public class UrlService {
    /**
     * From the system property kd.bos.domain.contextUrl, http://localhost:8080/ierp by default.
     */
    public static String getDomainContextUrl() {
        return System.getProperty("kd.bos.domain.contextUrl", "http://localhost:8080/ierp");
    }
}
