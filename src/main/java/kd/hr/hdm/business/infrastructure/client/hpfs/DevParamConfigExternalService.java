/*
 * Declares reads of development parameter configuration: rows for an app number, and single values
 * by key with an optional default. getInstance returns the shared
 * DevParamConfigExternalServiceImpl singleton.
 */
package kd.hr.hdm.business.infrastructure.client.hpfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hpfs.impl.DevParamConfigExternalServiceImpl;

public interface DevParamConfigExternalService {
    static DevParamConfigExternalService getInstance() {
        return (DevParamConfigExternalService) InstanceGenUtil.getSingletonInstance(DevParamConfigExternalServiceImpl.class);
    }

    DynamicObject[] listDevParamConfigByAppNumber(String selectFields, String appNumber);

    String getValueByKey(String key);

    String getValueByKey(String key,String defaultVal);
}
