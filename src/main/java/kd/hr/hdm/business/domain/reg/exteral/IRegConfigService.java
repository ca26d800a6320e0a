/*
 * Exposes the module's switch flags as a map from key to boolean. The implementation is obtained
 * through InstanceGenUtil.getSingletonInstance inside getInstance.
 */
package kd.hr.hdm.business.domain.reg.exteral;

import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.exteral.impl.RegConfigServiceImpl;

/**
 * 录用外部服务：获取开关集合
 */
public interface IRegConfigService {
    static IRegConfigService getInstance() {
        return InstanceGenUtil.getSingletonInstance(RegConfigServiceImpl.class);
    }

    /**
     * 获取开关集合
     * @return 开关dto集合
     */
    Map<String,Boolean> getDevConfig();
}
