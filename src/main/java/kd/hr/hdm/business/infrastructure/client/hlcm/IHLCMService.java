/*
 * Declares contract lookups by employee number, for one number or for a list. getInstance returns
 * the shared IHLCMServiceImpl singleton built by InstanceGenUtil.
 */
package kd.hr.hdm.business.infrastructure.client.hlcm;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hlcm.impl.IHLCMServiceImpl;

public interface IHLCMService {
    static IHLCMService getInstance() {
        return (IHLCMService) InstanceGenUtil.getSingletonInstance(IHLCMServiceImpl.class);
    }

    Map<String, Object> queryContractByEmpNumber(String empNumber);

    List<Map<String, Object>> queryContractByEmpNumbers(List<String> empNumbers);
}
