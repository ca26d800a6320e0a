// Stand-in for the host platform's IDataEntityProperty: a property of an entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {

    LocaleString getDisplayName();

    int getOrdinal();

    Object getValueFast(DynamicObject dataEntity);
}
