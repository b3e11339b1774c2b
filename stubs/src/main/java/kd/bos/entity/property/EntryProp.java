/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * An entry (a table of rows inside an entity); its rows are of the item type.
 */
public class EntryProp extends DynamicProperty {
    public final DynamicObjectType _collectionItemPropertyType;

    public EntryProp(String name, String displayName, DynamicObjectType itemType) {
        super(name, displayName, "entry");
        this._collectionItemPropertyType = itemType;
    }

    public DynamicObjectType getItemType() {
        return _collectionItemPropertyType;
    }
}
