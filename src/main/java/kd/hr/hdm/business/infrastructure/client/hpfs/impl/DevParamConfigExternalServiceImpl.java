/*
 * Reads development parameter configuration through the SDK IDevParamConfigService. The
 * two-argument getValueByKey builds on the one-argument form by falling back to a default.
 */
package kd.hr.hdm.business.infrastructure.client.hpfs.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.infrastructure.client.hpfs.DevParamConfigExternalService;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

public class DevParamConfigExternalServiceImpl implements DevParamConfigExternalService {
    @Override
    public DynamicObject[] listDevParamConfigByAppNumber(String selectFields, String appNumber) {
        return IDevParamConfigService.getInstance().listDevParamConfigByAppNumber(selectFields, appNumber);
    }

    @Override
    public String getValueByKey(String key) {
        return IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(key);
    }

    @Override
    public String getValueByKey(String key,String defaultVal) {
        String value = getValueByKey(key);
        // HRStringUtils.isNotEmpty decides the fallback: a stored value of "x" is returned as is,
        // while a null or empty stored value returns defaultVal.
        return HRStringUtils.isNotEmpty(value) ? value : defaultVal;
    }
}
