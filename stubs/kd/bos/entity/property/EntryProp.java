// Stand-in for the host platform's EntryProp: a property holding entry rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends FieldProp implements ICollectionProperty {

    private final DynamicObjectType itemType;

    public EntryProp(String name, int ordinal, DynamicObjectType itemType) {
        super(name, ordinal);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
