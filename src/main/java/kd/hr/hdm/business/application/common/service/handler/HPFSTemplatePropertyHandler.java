/*
 * Reads a boolean development parameter by its business key, and treats a key with no
 * configuration record as false.
 */
package kd.hr.hdm.business.application.common.service.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

public abstract class HPFSTemplatePropertyHandler {

    /**
     * 获取控制参数
     * @param devConfigKey 参数业务标识
     * @return 参数值，未配置时为false
     */
    public static boolean queryConfigByBusinessKeyTest(String devConfigKey){
        DynamicObject dynamicObject = DevParamConfigRepository.queryConfigByBusinessKey(devConfigKey);
        // The false default stands whenever the repository finds no record for the key.
        boolean configValue = false;
        if (dynamicObject != null) {
            configValue = dynamicObject.getBoolean("businessvalue");
        }
        return configValue;
    }

}
