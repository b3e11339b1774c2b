/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.servicehelper.operation;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    /**
     * Removes the saved records that all filters match and gives their number.
     */
    public static int delete(String entityName, QFilter[] filters) {
        List<DynamicObject> matched = ORM.all(entityName).stream()
                .filter(record -> QFilter.matchesAll(filters, record, null)).collect(Collectors.toList());
        matched.forEach(record -> ORM.remove(entityName, record.getPkValue()));
        return matched.size();
    }
}
