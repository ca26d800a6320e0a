// Stand-in for the host platform's BasedataProp: a property holding a reference row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataProp extends FieldProp {

    private final DynamicObjectType refType;

    public BasedataProp(String name, int ordinal, DynamicObjectType refType) {
        super(name, ordinal);
        this.refType = refType;
    }

    public String getBaseEntityId() {
        return refType.getName();
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return refType;
    }

    public void setValue(DynamicObject dataEntity, DynamicObject value) {
        dataEntity.set(getName(), value);
    }
}
