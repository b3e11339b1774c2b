/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ObjectConverter;

/**
 * "property op value" (op one of =, <, >, <=, >=, !=), with further filters joined by and. A
 * property "entry.field" is read from an entry row, any other from the record itself.
 */
public class QFilter {
    private final String property;
    private final String compareOp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compareOp, Object value) {
        this.property = property;
        this.compareOp = compareOp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String compareOp, Object value) {
        return and(new QFilter(property, compareOp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * The value of a property path on a record and one of its entry rows (row may be null).
     */
    public static Object valueOf(String path, DynamicObject record, DynamicObject row) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return record.get(path);
        }
        return row == null ? null : row.get(path.substring(dot + 1));
    }

    /**
     * Compares two values after converting the second to the type of the first; null sorts first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == null ? (expected == null ? 0 : -1) : 1;
        }
        Object converted = ObjectConverter.convert(expected, actual.getClass(), true);
        if (converted == null) {
            return actual.toString().compareTo(expected.toString());
        }
        return ((Comparable) actual).compareTo(converted);
    }

    public boolean matches(DynamicObject record, DynamicObject row) {
        int result = compare(valueOf(property, record, row), value);
        boolean match;
        switch (compareOp) {
            case "=":
                match = result == 0;
                break;
            case "!=":
            case "<>":
                match = result != 0;
                break;
            case "<":
                match = result < 0;
                break;
            case ">":
                match = result > 0;
                break;
            case "<=":
                match = result <= 0;
                break;
            case ">=":
                match = result >= 0;
                break;
            default:
                throw new IllegalArgumentException("unsupported operator " + compareOp);
        }
        return match && ands.stream().allMatch(filter -> filter.matches(record, row));
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject record, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(record, row)) {
                    return false;
                }
            }
        }
        return true;
    }
}
