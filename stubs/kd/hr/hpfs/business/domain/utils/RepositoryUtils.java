// Stand-in for the host platform's personnel-change RepositoryUtils: queries on the stand-in store.
package kd.hr.hpfs.business.domain.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RepositoryUtils {

    /**
     * Ignores fields, unlike the platform's query, which loads only the listed fields.
     */
    public static DynamicObject[] queryDynamicObjects(String entity, String fields, QFilter[] filters) {
        return HRBaseServiceHelper.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] queryByIds(String entity, String fields, Set<Long> ids) {
        return queryDynamicObjects(entity, fields, new QFilter[]{new QFilter("id", "in", ids)});
    }
}
