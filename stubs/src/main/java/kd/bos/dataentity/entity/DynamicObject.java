/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.BitSet;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

/**
 * A record of an entity type. Values are converted to the field's type when set, and the getters
 * convert again (getString of an int field gives "2"). Setting an unknown field throws.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Object[] values;
    private final BitSet dirty = new BitSet();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (int i = 0; i < values.length; i++) {
            IDataEntityProperty property = type.getProperties().get(i);
            if (property instanceof EntryProp) {
                values[i] = new DynamicObjectCollection(((EntryProp) property).getItemType());
            }
        }
    }

    private int indexOf(String name) {
        int index = type.getProperties().indexOf(type.getProperties().get(name));
        if (index < 0) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        return index;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public void set(String name, Object value) {
        int index = indexOf(name);
        DynamicProperty property = (DynamicProperty) type.getProperties().get(index);
        values[index] = ObjectConverter.convert(value, property.getValueType(), false);
        dirty.set(index);
    }

    /**
     * The value, or the field type's default when unset: 0 for numbers, false, "" for text.
     */
    public Object get(String name) {
        int index = indexOf(name);
        Object value = values[index];
        if (value != null) {
            return value;
        }
        Class<?> valueType = ((DynamicProperty) type.getProperties().get(index)).getValueType();
        if (valueType == Long.class) {
            return 0L;
        } else if (valueType == Integer.class) {
            return 0;
        } else if (valueType == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (valueType == Boolean.class) {
            return false;
        } else if (valueType == String.class) {
            return "";
        }
        return null;
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        return (String) ObjectConverter.convert(get(name), String.class, false);
    }

    public int getInt(String name) {
        Object value = ObjectConverter.convert(get(name), Integer.class, false);
        return value == null ? 0 : (Integer) value;
    }

    public long getLong(String name) {
        Object value = ObjectConverter.convert(get(name), Long.class, false);
        return value == null ? 0L : (Long) value;
    }

    public Date getDate(String name) {
        return (Date) ObjectConverter.convert(get(name), Date.class, false);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /**
     * Indexes of the properties set since the object was made, loaded or saved.
     */
    public BitSet getLastDirty() {
        return (BitSet) dirty.clone();
    }

    /**
     * Marks the object as saved: no property is dirty any more.
     */
    public void clearDirty() {
        dirty.clear();
        for (Object value : values) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DynamicObject::clearDirty);
            }
        }
    }

    /**
     * A deep copy, entries included, with no dirty marks.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) values[i]) {
                    ((DynamicObjectCollection) copy.values[i]).add(row.copy());
                }
            } else {
                copy.values[i] = values[i];
            }
        }
        return copy;
    }
}
