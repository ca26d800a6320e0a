// Stand-in for the host platform's change-record repository: hpfs_chgrecord rows from the store.
package kd.hr.hpfs.business.domain.perchg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ChgRecordRepository {

    public static DynamicObject[] load(QFilter[] filters) {
        return HRBaseServiceHelper.find("hpfs_chgrecord", filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String fields, QFilter[] filters) {
        return load(filters);
    }
}
