// Stand-in for the host platform's HRBaseServiceHelper: the one in-memory store (entity -> rows by id) behind every data path.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    /**
     * Rows live only in this process's memory and are gone on restart or clearStore, where the
     * platform's helper reads and writes the database.
     */
    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(1_000_000L);
    /** entity -> {entry, row entity, link field}: entries kept as rows of another entity, as the host's entry tables are. */
    private static final Map<String, String[]> ENTRY_TABLES = new ConcurrentHashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    // ---- the store itself, shared by every stand-in data path ----

    /** An entity's type; a query entity (its number ends with "query") gets a QueryEntityType. */
    public static DynamicObjectType typeOf(String entity) {
        return TYPES.computeIfAbsent(entity, e -> e.endsWith("query") ? new QueryEntityType(e) : new DynamicObjectType(e));
    }

    public static long nextId() {
        return SEQUENCE.incrementAndGet();
    }

    public static void clearStore() {
        STORE.clear();
        ENTRY_TABLES.clear();
    }

    /**
     * Keeps the entry rows of an entity as rows of another entity whose link field refers to the header
     * (e.g. a batch bill whose entries are the bills with mid = the batch): reads fill the entry from those
     * rows, writes put the entry rows back into them.
     */
    public static void entryTable(String entity, String entry, String rowEntity, String linkField) {
        ENTRY_TABLES.put(entity, new String[]{entry, rowEntity, linkField});
    }

    private static DynamicObject withEntryRows(String entity, DynamicObject row) {
        String[] link = ENTRY_TABLES.get(entity);
        if (link != null) {
            DynamicObjectCollection entries = row.getDynamicObjectCollection(link[0]);
            entries.clear();
            entries.addAll(find(link[1], new QFilter(link[2], "=", row.getPkValue())));
        }
        return row;
    }

    private static DynamicObject withoutEntryRows(String entity, DynamicObject row) {
        String[] link = ENTRY_TABLES.get(entity);
        if (link == null || !(row.getValues().get(link[0]) instanceof DynamicObjectCollection)) {
            return row;
        }
        DynamicObject header = new DynamicObject(typeOf(entity));
        header.set("id", row.getPkValue());
        for (DynamicObject entry : (DynamicObjectCollection) row.getValues().remove(link[0])) {
            DynamicObject stored = entry.getPkValue() == null ? null : findById(link[1], entry.getPkValue());
            if (stored == null) {
                entry.set(link[2], header);
                stored = entry;
            } else {
                entry.getValues().forEach(stored::set);
            }
            store(link[1], stored);
        }
        return row;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, e -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static Object key(Object id) {
        return id instanceof Number ? ((Number) id).longValue() : id;
    }

    /** Stores copies of the rows, stamping a new id on rows without one. */
    public static DynamicObject[] store(String entity, DynamicObject... rows) {
        for (DynamicObject row : rows) {
            Object id = row.getPkValue();
            // A row with a null id, a numeric id of 0 or an empty-text id gets the next value of
            // one shared counter, so the first is 1000001; the platform draws ids from its own
            // generator instead.
            if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L) || "".equals(id)) {
                row.set("id", nextId());
            }
            table(entity).put(key(row.getPkValue()), withoutEntryRows(entity, row.copy()));
        }
        return rows;
    }

    /** Copies of the rows of an entity that meet every filter, in stored order. */
    public static List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        List<DynamicObject> rows;
        synchronized (table(entity)) {
            rows = new ArrayList<>(table(entity).values());
        }
        for (DynamicObject row : rows) {
            DynamicObject copy = withEntryRows(entity, row.copy());
            if (QFilter.testAll(copy, filters)) {
                out.add(copy);
            }
        }
        return out;
    }

    /** A copy of the first stored row that meets every filter, or null. */
    public static DynamicObject findFirst(String entity, QFilter... filters) {
        List<DynamicObject> rows = find(entity, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject findById(String entity, Object id) {
        DynamicObject row = id == null ? null : table(entity).get(key(id));
        return row == null ? null : withEntryRows(entity, row.copy());
    }

    /** Every stored row as text, by "entity#id". */
    public static Map<String, String> snapshot() {
        Map<String, String> out = new java.util.TreeMap<>();
        STORE.forEach((entity, rows) -> {
            synchronized (rows) {
                rows.forEach((id, row) -> out.put(entity + "#" + id, row.toString()));
            }
        });
        return out;
    }

    public static int remove(String entity, QFilter... filters) {
        List<DynamicObject> rows = find(entity, filters);
        rows.forEach(r -> table(entity).remove(key(r.getPkValue())));
        return rows.size();
    }

    /** Sorts rows by an order-by string such as "createtime desc, id". */
    public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return rows;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] p = part.trim().split("\\s+");
            boolean desc = p.length > 1 && "desc".equalsIgnoreCase(p[1]);
            Comparator<DynamicObject> c = Comparator.comparing(r -> sortKey(r.get(p[0])), Comparator.nullsFirst(Comparator.naturalOrder()));
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
        return rows;
    }

    @SuppressWarnings({"rawtypes"})
    private static Comparable sortKey(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return v == null ? null : v.toString();
    }

    // ---- the host members the project calls ----

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(typeOf(entityName));
    }

    public DynamicObject[] query(QFilter[] filters) {
        return find(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * The field list is ignored here and in every overload that takes one, so whole rows with all
     * their entries come back, where the platform's helper selects only the listed fields.
     */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return sort(find(entityName, filters), orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = sort(find(entityName, filters), orderBy);
        return rows.subList(0, Math.min(top, rows.size())).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String fields, Object[] ids) {
        return query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject[] query(String fields, Collection<?> ids) {
        return query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject queryOne(Object id) {
        return findById(entityName, id);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return findFirst(entityName, filters);
    }

    public DynamicObject queryOne(String fields, Object id) {
        return findById(entityName, id);
    }

    public DynamicObject queryOne(String fields, long id) {
        return findById(entityName, id);
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(new QFilter[]{filter});
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(typeOf(entityName), null);
        rows.addAll(find(entityName, filters));
        return rows;
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject queryOriginalOne(String fields, Object id) {
        return findById(entityName, id);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return query("", ids);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject loadSingle(Object id) {
        return findById(entityName, id);
    }

    public DynamicObject loadOne(long id) {
        return findById(entityName, id);
    }

    public DynamicObject loadOne(String fields, QFilter[] filters) {
        return queryOne(filters);
    }

    public boolean isExists(QFilter filter) {
        return !find(entityName, filter).isEmpty();
    }

    public boolean isExists(QFilter[] filters) {
        return !find(entityName, filters).isEmpty();
    }

    public boolean isExists(Object id) {
        return findById(entityName, id) != null;
    }

    public int count(String entity, QFilter[] filters) {
        return find(entity, filters).size();
    }

    public Object[] save(DynamicObject[] rows) {
        store(entityName, rows);
        return Arrays.stream(rows).map(DynamicObject::getPkValue).toArray();
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject row) {
        store(entityName, row);
        return row;
    }

    public void update(DynamicObject[] rows) {
        store(entityName, rows);
    }

    public void updateOne(DynamicObject row) {
        store(entityName, row);
    }

    public void updateDataOne(DynamicObject row) {
        store(entityName, row);
    }

    public void updateDatas(DynamicObject[] rows) {
        store(entityName, rows);
    }

    public void deleteByFilter(QFilter[] filters) {
        remove(entityName, filters);
    }

    public void delete(Object[] ids) {
        remove(entityName, new QFilter("id", "in", ids));
    }
}
