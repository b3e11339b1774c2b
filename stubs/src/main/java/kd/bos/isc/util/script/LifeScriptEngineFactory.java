/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.isc.util.script;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;

public class LifeScriptEngineFactory {
    JexlEngine createJexl() {
        return new JexlBuilder().strict(true).silent(false).create();
    }
}
