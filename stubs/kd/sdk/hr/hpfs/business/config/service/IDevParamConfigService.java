// Stand-in for the host platform's developer parameter service: rows of "hpfs_devconfig" (businesskey, businessvalue,
// app) in the store.
package kd.sdk.hr.hpfs.business.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

/**
 * Both lookups read the store directly, and selectFields is ignored, so the rows carry all fields
 * rather than only the listed ones.
 */
public interface IDevParamConfigService {

    static IDevParamConfigService getInstance() {
        return new IDevParamConfigService() {
        };
    }

    default DynamicObject[] listDevParamConfigByAppNumber(String selectFields, String appNumber) {
        return HRBaseServiceHelper.find("hpfs_devconfig", new QFilter("app.number", "=", appNumber)).toArray(new DynamicObject[0]);
    }

    default String queryBusinessValueByBusinessKey(String businessKey) {
        DynamicObject row = DevParamConfigRepository.queryConfigByBusinessKey(businessKey);
        return row == null ? null : row.getString("businessvalue");
    }
}
