/*
 * Builds the switch map by reading developer parameter rows for the hdm app and keeping only the
 * hdm_reg_upgrade_notify entry as a boolean, so any other key in those rows is ignored.
 */
package kd.hr.hdm.business.domain.reg.exteral.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.reg.exteral.IRegConfigService;
import kd.hr.hdm.business.infrastructure.client.hpfs.DevParamConfigExternalService;

/**
 * 外部服务接口：获取开关集合
 */
public class RegConfigServiceImpl implements IRegConfigService {
    private static final String SELECT_PROPERTIES = "businesskey,app,businessvalue,description";
    /**
     * 获取开关集合
     * @return 开关dto集合
     */
    @Override
    public Map<String,Boolean> getDevConfig() {
        DynamicObject[] devConfigList = DevParamConfigExternalService.getInstance().listDevParamConfigByAppNumber(SELECT_PROPERTIES,"hdm");
        // A null or empty result yields an empty mutable map, so callers can look keys up without
        // checking for null.
        if (devConfigList != null && devConfigList.length >= 1) {
            Map<String,Boolean> configMap = new HashMap<>();
            for (DynamicObject devConfig : devConfigList) {
                String businessKey = devConfig.getString("businesskey");
                String businessValue = devConfig.getString("businessvalue");
                if ("hdm_reg_upgrade_notify".equals(businessKey)) {
                    // Boolean.parseBoolean gives true only for "true" in any case, so null or any
                    // other text becomes false; if the key appears twice, the last row wins.
                    configMap.put("hdm_reg_upgrade_notify",Boolean.parseBoolean(businessValue));
                }
            }
            return configMap;
        } else {
            return new HashMap<>();
        }
    }

}
