/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.isc.util.script.style;

/**
 * Java-like syntax: the stand-in engine always reads scripts this way.
 */
public class JavaStyle {
}
