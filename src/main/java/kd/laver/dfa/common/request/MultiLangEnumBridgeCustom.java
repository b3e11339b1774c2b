/*
 * Keeps a default description with a resource id and system type, and resolves the localized text
 * through ResManagerCustom on every call rather than at construction; toString returns that same
 * lookup, so string concatenation yields the localized text.
 */
package kd.laver.dfa.common.request;

/**
 * 枚举多语言描述，取值时按当前语言通过 ResManagerCustom 加载
 */
public class MultiLangEnumBridgeCustom {

    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridgeCustom(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManagerCustom.loadKDString(description, resourceId, systemType);
    }

    @Override
    public String toString() {
        return loadKDString();
    }
}
