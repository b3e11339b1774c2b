/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.cache;

/**
 * The in-memory cache has one copy and nothing to fail over, so the policy only has to exist.
 */
public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy(boolean autoFailover, boolean clusterFailover) {
        // nothing to configure in memory
    }
}
