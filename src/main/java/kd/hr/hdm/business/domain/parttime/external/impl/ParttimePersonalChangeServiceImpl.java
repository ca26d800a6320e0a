/*
 * Sends personnel-change cross validation to the remote IHPFSPersonChgService, either one
 * parameter map or a whole list in one call, and returns the reply cast to a map.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.application.common.dto.InvokeParam;
import kd.hr.hdm.business.application.transfer.service.handler.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonalChangeService;

// 外部服务实现类
public class ParttimePersonalChangeServiceImpl implements IParttimePersonalChangeService {
    @Override
    public Map<String, Object> invokerSingleCrossValidate(Map<String, Object> paramMap) {
        // The parameter map is passed unchanged, and a null reply is returned as null.
        return (Map<String, Object>) InvokeHandler.getInstance()
                .invokeService(new InvokeParam("hr", "hpfs",
                        "IHPFSPersonChgService", "crossValidate"), paramMap);
    }

    @Override
    public Map<String, Object> invokerBatchCrossValidate(List<Map<String, Object>> params) {
        // The whole list goes in one remote call, so one reply map covers all entries.
        return (Map<String, Object>)InvokeHandler.getInstance().
                invokeService(new InvokeParam("hr","hpfs",
                        "IHPFSPersonChgService","crossValidateBatch"),params);
    }
}
