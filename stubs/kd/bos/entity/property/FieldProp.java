// Stand-in for the host platform's FieldProp: a plain field property (no default values here).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {

    private final String name;
    private final int ordinal;

    public FieldProp(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public Object getValueFast(DynamicObject dataEntity) {
        return dataEntity.get(name);
    }

    public Object getDefValue() {
        return null;
    }
}
