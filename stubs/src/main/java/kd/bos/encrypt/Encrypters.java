/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.encrypt;

/**
 * Values are stored unencrypted here, so they are returned as stored.
 */
public class Encrypters {
    public static String decode(String value) {
        return value;
    }
}
