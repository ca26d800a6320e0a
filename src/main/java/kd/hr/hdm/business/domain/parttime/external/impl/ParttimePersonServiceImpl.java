/*
 * Carries out IParttimePersonService by forwarding each call to an employee or employment-file
 * service through InvokeHandler and casting the reply. Only listErManFileByPkIds replaces a null
 * reply; the other methods can return null.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.common.dto.InvokeParam;
import kd.hr.hdm.business.application.transfer.service.handler.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;

public class ParttimePersonServiceImpl implements IParttimePersonService {
    @Override
    public Map<Long, DynamicObject> getEmployeeStatus(List<Long> list) {
        // The raw Map cast is unchecked, so the key and value types of the reply are not verified
        // here.
        return (Map) InvokeHandler.getInstance()
                .invokeService(
                        new InvokeParam("hrmp", "hrpi",
                                "IHRPIEmployeeService", "getEmployeeStatus"), list);
    }

    @Override
    public Map<Long, DynamicObject> listPrimaryErmanfFile(List<Long> personIds) {
        return (Map) InvokeHandler.getInstance()
                .invokeService(
                        new InvokeParam("hr", "hspm",
                                "IHSPMService", "listPrimaryErmanFile"), personIds);
    }

    @Override
    public Map<String, Object> getEmpentrel(long employeeId) {
        // The primitive employee id is boxed and sent as the only argument to getEmpentrel.
        return (Map<String, Object>) InvokeHandler.getInstance()
                .invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIEmployeeService", "getEmpentrel"), employeeId);
    }

    @Override
    public DynamicObject[] listErManFileByPkIds(List<Long> pkIds) {
        DynamicObject[] dys = (DynamicObject[])  InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hspm", "IHSPMService", "listErManFilesByPkIds"),pkIds);
        // A null reply becomes an empty array, so callers can loop over the result without a null
        // check.
        if(dys == null){
            dys = new DynamicObject[0];
        }
        return dys;
    }

    /**
     * 根据pk查询人员档案
     *
     * @param pkId
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    @Override
    public Map<String, Object> getErManFile(Long pkId) {

        // The reply is cast unchecked, and a null reply is returned as null.
        return  (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hspm", "IHSPMService", "getErmanfile"),pkId);


    }
}
