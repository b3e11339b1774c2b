/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory data store: one table of saved records per entity, filled on first use with the
 * rows of the entity's definition. Records go in and come out as copies.
 */
public class ORM {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return nextId();
    }

    /**
     * Unique, ascending ids.
     */
    public static long nextId() {
        return IDS.incrementAndGet();
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        Map<Long, DynamicObject> table = TABLES.get(entityName);
        if (table != null) {
            return table;
        }
        synchronized (TABLES) {
            if (!TABLES.containsKey(entityName)) {
                TABLES.put(entityName, new LinkedHashMap<>());
                for (JsonNode row : EntityMetadataCache.getDefinition(entityName).path("rows")) {
                    DynamicObject seed = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
                    for (Iterator<Map.Entry<String, JsonNode>> fields = row.fields(); fields.hasNext(); ) {
                        Map.Entry<String, JsonNode> field = fields.next();
                        seed.set(field.getKey(), field.getValue().asText());
                    }
                    save(seed);
                }
            }
            return TABLES.get(entityName);
        }
    }

    /**
     * Gives a new record and each new entry row without an id a new id, stores a copy and marks
     * the object saved.
     */
    public static void save(DynamicObject object) {
        if ((Long) object.getPkValue() == 0L) {
            object.set("id", nextId());
        }
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (DynamicObject row : rows) {
                    if ((Long) row.getPkValue() == 0L) {
                        row.set("id", nextId());
                    }
                }
            }
        }
        object.clearDirty();
        Map<Long, DynamicObject> table = table(object.getDataEntityType().getName());
        synchronized (TABLES) {
            table.put((Long) object.getPkValue(), object.copy());
        }
    }

    public static DynamicObject find(String entityName, Object pk) {
        Map<Long, DynamicObject> table = table(entityName);
        synchronized (TABLES) {
            DynamicObject found = pk == null ? null : table.get(Long.valueOf(pk.toString()));
            return found == null ? null : found.copy();
        }
    }

    /**
     * Removes the saved records that all filters match and gives their number.
     */
    public static int remove(String entityName, QFilter[] filters) {
        Map<Long, DynamicObject> table = table(entityName);
        synchronized (TABLES) {
            int before = table.size();
            table.values().removeIf(record -> QFilter.matchesAll(filters, record, null));
            return before - table.size();
        }
    }

    public static List<DynamicObject> all(String entityName) {
        Map<Long, DynamicObject> table = table(entityName);
        List<DynamicObject> copies = new ArrayList<>();
        synchronized (TABLES) {
            table.values().forEach(object -> copies.add(object.copy()));
        }
        return copies;
    }
}
