// Stand-in for the host platform's MulBasedataProp: a property holding several reference rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends FieldProp implements ICollectionProperty {

    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, int ordinal, DynamicObjectType itemType) {
        super(name, ordinal);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
