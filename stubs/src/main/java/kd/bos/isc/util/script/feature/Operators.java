/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.isc.util.script.feature;

import kd.bos.isc.util.script.core.Feature;

public class Operators implements Feature {
}
