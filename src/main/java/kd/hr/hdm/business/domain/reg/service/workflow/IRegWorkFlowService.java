/*
 * Contract for mapping business keys to workflow process instance ids, with getInstance returning
 * the single RegWorkFlowServiceImpl held by InstanceGenUtil.
 */
package kd.hr.hdm.business.domain.reg.service.workflow;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.workflow.RegWorkFlowServiceImpl;

public interface IRegWorkFlowService {
    static IRegWorkFlowService getInstance() {
        return (IRegWorkFlowService) InstanceGenUtil.getSingletonInstance(RegWorkFlowServiceImpl.class);
    }

    Map<String, Long> getProcessInstanceIdsByBusinessKeys(List<String> businessKeys);
}
