// Stand-in for the host platform's EntityMetadataCache: an entity's type as the stand-in store knows it.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entity) {
        return HRBaseServiceHelper.typeOf(entity);
    }
}
