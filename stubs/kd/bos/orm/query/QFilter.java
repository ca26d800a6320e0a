// Stand-in for the host platform's QFilter: a condition on a row, evaluated in memory by the stand-in store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            ands.add(filter);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            ors.add(filter);
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** True when the row meets this condition, its "and" parts, or one of its "or" parts. */
    public boolean test(DynamicObject row) {
        boolean own = testOwn(row);
        for (QFilter f : ands) {
            own = own && f.test(row);
        }
        for (QFilter f : ors) {
            own = own || f.test(row);
        }
        return own;
    }

    public static boolean testAll(DynamicObject row, QFilter... filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !f.test(row)) {
                return false;
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject row) {
        if ("1".equals(property) && "=".equals(cp)) {
            return equal(1, value);
        }
        for (Object actual : valuesAt(row, property)) {
            if (compare(actual)) {
                return true;
            }
        }
        return false;
    }

    /** The values a dotted path reaches; an entry on the way gives one value per row. */
    private static List<Object> valuesAt(Object node, String path) {
        List<Object> out = new ArrayList<>();
        if (node instanceof DynamicObjectCollection) {
            for (DynamicObject r : (DynamicObjectCollection) node) {
                out.addAll(valuesAt(r, path));
            }
            if (((DynamicObjectCollection) node).isEmpty()) {
                out.add(null);
            }
            return out;
        }
        if (!(node instanceof DynamicObject)) {
            out.add(null);
            return out;
        }
        DynamicObject row = (DynamicObject) node;
        if (row.getValues().containsKey(path) || path.indexOf('.') < 0) {
            out.add(row.get(path));
            return out;
        }
        int dot = path.indexOf('.');
        Object head = row.getValues().get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject || head instanceof DynamicObjectCollection) {
            return valuesAt(head, rest);
        }
        out.add("id".equals(rest) ? head : null);
        return out;
    }

    private boolean compare(Object rowValue) {
        final Object actual = rowValue instanceof DynamicObject ? ((DynamicObject) rowValue).getPkValue() : rowValue;
        switch (cp) {
            case "=":
                return equal(actual, value);
            case "!=":
            case "<>":
                return !equal(actual, value);
            case "in":
                return values().stream().anyMatch(v -> equal(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> equal(actual, v));
            case ">":
                return order(actual, value) > 0;
            case ">=":
                return order(actual, value) >= 0;
            case "<":
                return order(actual, value) < 0 && actual != null;
            case "<=":
                return order(actual, value) <= 0 && actual != null;
            case "like":
                return actual != null && value != null
                        && actual.toString().matches(value.toString().replace("%", ".*").replace("_", "."));
            case "is null":
                return actual == null || "".equals(actual) || Long.valueOf(0).equals(normal(actual));
            case "is not null":
                return !(actual == null || "".equals(actual));
            default:
                throw new IllegalArgumentException("operator not supported: " + cp);
        }
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> out = new ArrayList<>();
            for (long l : (long[]) value) {
                out.add(l);
            }
            return out;
        }
        List<Object> one = new ArrayList<>();
        one.add(value);
        return one;
    }

    private static Object normal(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Enum) {
            v = v.toString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if ("true".equalsIgnoreCase(s)) {
                return 1L;
            }
            if ("false".equalsIgnoreCase(s)) {
                return 0L;
            }
            if (s.matches("-?\\d{1,18}")) {
                return Long.parseLong(s);
            }
        }
        return v;
    }

    static boolean equal(Object a, Object b) {
        Object x = normal(a);
        Object y = normal(b);
        if (x == null || y == null) {
            return x == y || (x == null && (Long.valueOf(0).equals(y) || "".equals(y)))
                    || (y == null && (Long.valueOf(0).equals(x) || "".equals(x)));
        }
        if (x instanceof BigDecimal || y instanceof BigDecimal) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString())) == 0;
        }
        return x.equals(y) || x.toString().equals(y.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        Object x = normal(a);
        Object y = normal(b);
        if (x == null || y == null) {
            return x == y ? 0 : (x == null ? -1 : 1);
        }
        if (x instanceof Long && y instanceof Long) {
            return Long.compare((Long) x, (Long) y);
        }
        if ((x instanceof Long || x instanceof BigDecimal) && (y instanceof Long || y instanceof BigDecimal)) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
        }
        return ((Comparable) x.toString()).compareTo(y.toString());
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands) + (ors.isEmpty() ? "" : " or " + ors);
    }
}
