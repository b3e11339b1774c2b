/*
 * Contract for beans that supply translation maps per scheme id; by default they supply none.
 */
package kd.laver.dfa.common.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * 多语言提供者
 */
public interface LangProvider {

    default Map<String, String> loadKDLang(String schemeId) {
        return new HashMap<>(0);
    }
}
