/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.instance;

public class Instance {
    /**
     * From the system property kd.bos.cluster, "local" by default.
     */
    public static String getClusterName() {
        return System.getProperty("kd.bos.cluster", "local");
    }
}
