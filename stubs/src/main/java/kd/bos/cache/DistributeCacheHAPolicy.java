/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    private final boolean autoFailover;
    private final boolean clusterFailover;

    public DistributeCacheHAPolicy(boolean autoFailover, boolean clusterFailover) {
        this.autoFailover = autoFailover;
        this.clusterFailover = clusterFailover;
    }
}
