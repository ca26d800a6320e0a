// Stand-in for the host platform's DynamicObjectType: an entity's name and the properties its rows have been given so far.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObjectType {

    /** Property kinds seen per entity name: the union over all rows of that entity. */
    private static final Map<String, Map<String, Object>> SEEN = new ConcurrentHashMap<>();

    private final String name;
    private final DynamicObjectType parent;
    private final Map<String, DynamicObjectType> children = new ConcurrentHashMap<>();

    public DynamicObjectType(String name) {
        this(name, null);
    }

    public DynamicObjectType(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public DynamicObjectType getOrCreateChild(String entryName) {
        return children.computeIfAbsent(entryName, n -> new DynamicObjectType(n, this));
    }

    public void register(String property, Object value) {
        Map<String, Object> props = SEEN.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
        if (value != null || !props.containsKey(property)) {
            props.put(property, value == null ? "" : value);
        }
    }

    public boolean containsProperty(String property) {
        Map<String, Object> props = SEEN.get(name);
        return props != null && props.containsKey(property);
    }

    public boolean isCollection(String property) {
        Map<String, Object> props = SEEN.get(name);
        return props != null && props.get(property) instanceof DynamicObjectCollection;
    }

    /**
     * The platform lists the properties defined in the entity's metadata; this stub lists only
     * those that some row of this entity name has been given, so a field that was never set is
     * absent.
     */
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection result = new DataEntityPropertyCollection();
        Map<String, Object> props = new LinkedHashMap<>(SEEN.getOrDefault(name, Map.of()));
        int ordinal = 0;
        for (Map.Entry<String, Object> e : props.entrySet()) {
            result.add(propertyOf(e.getKey(), e.getValue(), ordinal++));
        }
        return result;
    }

    private IDataEntityProperty propertyOf(String property, Object value, int ordinal) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            return new MulBasedataProp(property, ordinal, getOrCreateChild(property));
        }
        if (value instanceof DynamicObjectCollection) {
            return new EntryProp(property, ordinal, ((DynamicObjectCollection) value).getDynamicObjectType());
        }
        if (value instanceof DynamicObject) {
            return new BasedataProp(property, ordinal, ((DynamicObject) value).getDynamicObjectType());
        }
        return new FieldProp(property, ordinal);
    }

    @Override
    public String toString() {
        return name;
    }
}
