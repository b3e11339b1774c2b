/*
 * Holds the field keys (id, entry id, seq, number, name, status, enable) as string constants, so
 * metadata lookups share one spelling.
 */
package kd.laver.dfa.common.constant;

public class MetaConst {

    public static final String ID_KEY = "id";

    public static final String ENTRY_ID_KEY = "entryid";

    public static final String SEQ_KEY = "seq";

    public static final String NUMBER_KEY = "number";

    public static final String NAME_KEY = "name";

    public static final String STATUS_KEY = "status";

    public static final String ENABLE_KEY = "enable";


}
