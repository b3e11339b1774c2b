/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * This stub finds matches by scanning every record that ORM.all holds in memory and testing each
 * QFilter in Java, unlike the platform, which runs the query against the database.
 */
public class QueryServiceHelper {
    /**
     * selectFields: "f, entry.f alias, ..."; a field of an entry gives one row per entry row (a
     * record with no rows gives one row with empty entry fields). orderBys: "path [asc|desc], ...";
     * top 0 or less means all rows.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType(entityName);
        List<String[]> columns = new ArrayList<>();
        String entryName = null;
        DynamicObjectType resultType = new DynamicObjectType(entityName);
        for (String select : selectFields.split(",")) {
            String[] parts = select.trim().split("\\s+");
            String path = parts[0];
            String alias = parts.length > 1 ? parts[parts.length - 1] : path;
            DynamicObjectType owner = entityType;
            String field = path;
            int dot = path.indexOf('.');
            if (dot > 0) {
                entryName = path.substring(0, dot);
                owner = ((EntryProp) entityType.getProperties().get(entryName)).getItemType();
                field = path.substring(dot + 1);
            }
            DynamicProperty source = (DynamicProperty) owner.getProperties().get(field);
            if (source == null) {
                throw new IllegalArgumentException(entityName + " has no property " + path);
            }
            resultType.getProperties().add(new DynamicProperty(alias, null, source.getValueType()));
            columns.add(new String[]{path, alias});
        }
        List<DynamicObject[]> matches = new ArrayList<>();
        for (DynamicObject record : ORM.all(entityName)) {
            List<DynamicObject> rows = entryName == null ? null : record.getDynamicObjectCollection(entryName);
            if (rows == null || rows.isEmpty()) {
                rows = Collections.singletonList(null);
            }
            for (DynamicObject row : rows) {
                if (QFilter.matchesAll(filters, record, row)) {
                    matches.add(new DynamicObject[]{record, row});
                }
            }
        }
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            Comparator<DynamicObject[]> order = null;
            for (String orderBy : orderBys.split(",")) {
                String[] parts = orderBy.trim().split("\\s+");
                Comparator<DynamicObject[]> next = (a, b) -> QFilter.compare(QFilter.valueOf(parts[0], a[0], a[1]), QFilter.valueOf(parts[0], b[0], b[1]));
                if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                    next = next.reversed();
                }
                order = order == null ? next : order.thenComparing(next);
            }
            matches.sort(order);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(resultType);
        for (DynamicObject[] match : matches) {
            if (top > 0 && result.size() >= top) {
                break;
            }
            DynamicObject line = result.addNew();
            for (String[] column : columns) {
                line.set(column[1], QFilter.valueOf(column[0], match[0], match[1]));
            }
        }
        return result;
    }
}
