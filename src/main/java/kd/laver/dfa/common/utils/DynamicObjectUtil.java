/*
 * Reads form metadata by instantiating an empty DynamicObject for a form id through
 * BusinessDataServiceHelper.newDynamicObject and inspecting its entity type's property collection.
 * From that collection the methods list property names or entry item types, resolve display names,
 * test whether a tag exists, find the first organization field, and qualify entry fields as
 * "entry.field". Each form-id method builds a new object per call. listLastDirtyPropertyTag
 * instead works on a caller's object, mapping its last-dirty property indexes to names.
 */
package kd.laver.dfa.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 动态属性集合处理
 */
public class DynamicObjectUtil {

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private DynamicObjectUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 查询单据字段实体（包括基础信息字段和分录字段），给出字段名称。
     *
     * @param billFormID formId
     * @return propertyName(字段标识)
     */
    public static List<String> listPropertyName(String billFormID) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(billFormID);
        List<String> names = new ArrayList<>(8);
        // Only top-level properties are listed. An entry appears under its own name, but fields
        // inside it are not expanded.
        for (final IDataEntityProperty property : dynamicObject.getDataEntityType().getProperties()) {
            names.add(property.getName());
        }
        return names;
    }

    /**
     * 查询单据分录的实体类型集合
     *
     * @param billFormID formId
     * @return kd.bos.dataentity.metadata.IDataEntityType
     */
    public static List<IDataEntityType> listEntry(String billFormID) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(billFormID);
        List<IDataEntityType> entityTypes = new ArrayList<>(8);
        for (final IDataEntityProperty property : dynamicObject.getDataEntityType().getProperties()) {
            // Keeps only entry properties and collects each entry's row type, not the entry
            // property itself.
            if (property instanceof EntryProp) {
                entityTypes.add(((EntryProp) property).getItemType());
            }
        }
        return entityTypes;
    }

    /**
     * 查询最后修改的字段
     *
     * @param dynamicObject entity
     * @return 字段标识
     */
    public static List<String> listLastDirtyPropertyTag(DynamicObject dynamicObject) {
        // getLastDirty yields positions in the property collection. Each position is resolved by
        // index, so the result follows that order.
        int[] lastDirty = dynamicObject.getLastDirty().stream().toArray();
        List<String> propertyTags = new ArrayList<>(lastDirty.length);
        for (int propertyIndex : lastDirty) {
            String propertyTag = dynamicObject.getDataEntityType().getProperties().get(propertyIndex).getName();
            propertyTags.add(propertyTag);
        }
        return propertyTags;
    }

    /**
     * 根据字段标识获取字段显示名称
     *
     * @param billFormID singleton formId
     * @param tag        属性标识
     * @return 显示名称
     */
    public static String getDisplayName(String billFormID, String tag) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(billFormID);
        // Delegates to the DynamicObject overload below after building an empty object for the
        // form.
        return getDisplayName(dynamicObject, tag);
    }

    /**
     * 根据字段标识获取字段显示名称
     *
     * @param dynamicObject entity
     * @param tag           属性标识
     * @return 显示名称
     */
    public static String getDisplayName(DynamicObject dynamicObject, String tag) {
        if (dynamicObject == null) {
            return "";
        }
        IDataEntityProperty property = dynamicObject.getDataEntityType().getProperties().get(tag);
        // An unknown tag gives "". A property without a display name falls back to its identifier.
        // Otherwise the display name's locale value is returned.
        if (property == null) {
            return "";
        } else if (property.getDisplayName() == null) {
            return property.getName();
        } else {
            return property.getDisplayName().getLocaleValue();
        }
    }


    /**
     * 根据字段标识判断单据是否存在该字段
     *
     * @param billFormID singleton formId
     * @param tag        属性标识
     * @return 是否存在
     */
    public static Boolean checkDisplay(String billFormID, String tag) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(billFormID);
        // Only top-level properties are searched, so a field inside an entry reports false.
        return null != dynamicObject.getDataEntityType().getProperties().get(tag);

    }

    /**
     * 获取页面组织字段标识；
     * 单据有多个组织字段时，只取第一个字段
     *
     * @param billFormID singleton formId
     * @return 单据的组织字段
     */
    public static String getOrgFieldTag(String billFormID) {
        final DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(billFormID);
        for (IDataEntityProperty property : dynamicObject.getDataEntityType().getProperties()) {
            // Returns the first top-level property that is a MainOrgProp or OrgProp in collection
            // order, or null when the form has none.
            if (property instanceof MainOrgProp || property instanceof OrgProp) {
                return property.getName();
            }
        }
        return null;
    }

    /**
     * 属性在分录中时返回“分录标识.属性标识”，否则原样返回
     */
    public static String listPropertyNameTag(String billFormID, String attribute) {
        final DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(billFormID);
        for (IDataEntityProperty property : dynamicObject.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                // Searches each entry's row properties in order, and the first entry containing
                // the attribute wins, e.g. entry "e" holding field "f" gives "e.f". Top-level
                // fields are not consulted.
                DataEntityPropertyCollection properties = ((EntryProp) property)._collectionItemPropertyType.getProperties();
                for (IDataEntityProperty entry : properties) {
                    if (Objects.equals(entry.getName(), attribute)) {
                        return property.getName() + "." + attribute;
                    }
                }
            }
        }
        // Not found in any entry, so the attribute comes back unchanged.
        return attribute;
    }
}
