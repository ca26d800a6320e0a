/*
 * Exposes a static getInstance that returns the one shared IHSSCServiceImpl instance; the
 * interface declares no other methods.
 */
package kd.hr.hdm.business.infrastructure.client.hssc;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hssc.impl.IHSSCServiceImpl;

public interface IHSSCService {

    /**
     *获取单例
     */
    static IHSSCService getInstance() {
        return ((IHSSCService) InstanceGenUtil.getSingletonInstance(IHSSCServiceImpl.class));
    }


}
