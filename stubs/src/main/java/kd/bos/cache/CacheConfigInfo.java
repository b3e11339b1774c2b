/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.cache;

public class CacheConfigInfo {
    private int timeout;
    private int maxItemSize;

    public int getTimeout() {
        return timeout;
    }

    /**
     * Seconds an entry lives; 0 or less keeps it until removed.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }
}
