// Stand-in for the host platform's DynamicObject: a row of an entity, its values in a map, read by dotted paths.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.DataEntityState;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The values set on this row, by property name. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.containsProperty(name);
    }

    /**
     * Any name is accepted and recorded on the type in this stub, whereas the platform's
     * DynamicObject throws ORMDesignException for a property its entity lacks.
     */
    public void set(String name, Object value) {
        if (name.endsWith("_id") && !values.containsKey(name) && values.get(name.substring(0, name.length() - 3)) instanceof DynamicObject) {
            ((DynamicObject) values.get(name.substring(0, name.length() - 3))).set("id", value);
            return;
        }
        values.put(name, value);
        type.register(name, value);
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (path.endsWith("_id")) {
                Object ref = values.get(path.substring(0, path.length() - 3));
                if (ref instanceof DynamicObject) {
                    return ((DynamicObject) ref).getPkValue();
                }
                return ref;
            }
            if (type.isCollection(path)) {
                return getDynamicObjectCollection(path);
            }
            // An unknown property gives null in this stub, where the platform throws
            // ORMDesignException.
            return null;
        }
        Object head = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        if (head != null && "id".equals(rest)) {
            return head;
        }
        return null;
    }

    public String getString(String path) {
        Object v = get(path);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : pk.toString();
        }
        if (v instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v.toString();
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return Long.parseLong(((String) v).trim());
        }
        return 0L;
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public Date getDate(String path) {
        Object v = get(path);
        return v instanceof Date ? (Date) v : null;
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        if (v == null) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type.getOrCreateChild(name), this);
        values.put(name, rows);
        type.register(name, rows);
        return rows;
    }

    public LocaleString getLocaleString(String path) {
        Object v = get(path);
        return v == null ? null : new LocaleString(v.toString());
    }

    /** A deep copy of this row (references and entries are copied too). */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).copy();
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = src instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection(src.getDynamicObjectType(), copy);
                for (DynamicObject row : src) {
                    rows.add(row.copy());
                }
                v = rows;
            }
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
