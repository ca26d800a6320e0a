// Stand-in for the host platform's developer parameters: rows of "hpfs_devconfig" (businesskey, businessvalue) in the store.
package kd.sdk.hr.hpfs.business.config.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DevParamConfigRepository {

    public static DynamicObject queryConfigByBusinessKey(String businessKey) {
        return HRBaseServiceHelper.findFirst("hpfs_devconfig", new QFilter("businesskey", "=", businessKey));
    }
}
