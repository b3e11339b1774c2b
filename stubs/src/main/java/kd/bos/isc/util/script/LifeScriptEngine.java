/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.isc.util.script;

import javax.script.ScriptException;

import kd.bos.isc.util.script.core.Feature;
import kd.bos.isc.util.script.style.JavaStyle;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;

/**
 * Evaluates Java-style expressions through commons-jexl3.
 */
public class LifeScriptEngine {
    private final JexlEngine jexl;

    public LifeScriptEngine(LifeScriptEngineFactory factory, JavaStyle style, Feature[] features) {
        this.jexl = factory.createJexl();
    }

    public Object eval(String script) throws ScriptException {
        try {
            return jexl.createScript(script).execute(new MapContext());
        } catch (JexlException e) {
            throw new ScriptException(e.getMessage());
        }
    }
}
