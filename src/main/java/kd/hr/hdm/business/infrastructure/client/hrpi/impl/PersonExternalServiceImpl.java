/*
 * Wraps remote person and org calls. InvokeHandler is used for the hrpi org relation, card field
 * and main charge calls and for the hrcs business unit call; queryHRPersonMap goes through
 * HRMServiceHelper and checks the HrApiResponse. Most methods return the remote reply cast
 * unchecked. Only invokeGetEmpOrgrelByPersonId maps failure to an empty map, while
 * queryHRPersonMap throws on failure.
 */
package kd.hr.hdm.business.infrastructure.client.hrpi.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.application.common.dto.InvokeParam;
import kd.hr.hdm.business.application.transfer.service.handler.invoke.InvokeHandler;
import kd.hr.hdm.business.infrastructure.client.hrpi.PersonExternalService;

import org.apache.commons.collections.MapUtils;

public class PersonExternalServiceImpl implements PersonExternalService {

    /**
     * A shared logger used only by queryHRPersonMap to record the raw response.
     */
    private static Log LOG = LogFactory.getLog(PersonExternalServiceImpl.class);

    @Override
    public Map<String, Object> invokeGetEmpOrgrelByPersonId(long id) {
        Map<String, Object> requestMap = new HashMap<>();
        // The request asks for grouping by person, passing the single id inside the signList list.
        requestMap.put("sign", "person");
        List<Object> personList = new ArrayList<>();
        personList.add(id);
        requestMap.put("signList", personList);
        Map<String, Object> resultMap = (Map) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIDepempService", "listEmpOrgRelGroup"), requestMap);

        // A null reply or a false success flag falls through to the empty map.
        if(resultMap != null && (boolean) resultMap.get("success")){
            Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>) resultMap.get("data");
            // The reply data is keyed by the id as text, so id 42 is read under "42".
            List<Map<String, Object>> orgrelList = dataMap == null? null : dataMap.get(String.valueOf(id));
            // Only the first relation in the group is returned; MapUtils.EMPTY_MAP is a shared
            // map, so callers must not write into the result.
            return orgrelList == null? MapUtils.EMPTY_MAP : orgrelList.get(0);
        }
        return MapUtils.EMPTY_MAP;
    }

    @Override
    public List<Map<String, Object>> invokeGetCardFields(List<Long> empIds) {
        return (List<Map<String, Object>>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIAssignmentService", "getCardFields"), empIds);
    }

    @Override
    public List<Map<String, Object>> invokeGetMainChargeInfoByOrg(List<Long> orgIds) {
        // The current time is sent with the org ids, so the answer reflects charge info as of this
        // call.
        return (List<Map<String, Object>>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIEmpSupRelService", "queryMainChargeInfoByOrg"), orgIds, new Date());
    }

    @Override
    public List<Map<String, Long>> invokeGetHrBuByBusinessType(Map<Long, Set<Long>> map, Long valueOf) {
        return (List<Map<String, Long>>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrcs", "IHRCSStrategyService", "getHrBuByBusinessType"), map, valueOf);
    }

    @Override
    public Map<String, Object> queryHRPersonMap(Long userId) {
        // A one-element list holds the user id; the null and "1" arguments are passed to the
        // remote service exactly as written.
        HrApiResponse hrApiResponse = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "queryEmployeeByUserIds",
                new Object[]{Lists.newArrayList(userId), null, "1"});
        LOG.info("IHRPIEmployeeService###queryEmployeeByUserIds###hrApiResponse：{}",
                hrApiResponse.toString());
        // A failed response becomes a KDBizException with a localized message, so callers never
        // see the failure as an empty result.
        if (!hrApiResponse.isSuccess()) {
            throw new KDBizException(
                    ResManager.loadKDString("获取系统人员异常，请联系管理员。",
                            "PersonExternalServiceImpl_0", "hr-hdm-business", new Object[0]));
        }
        // The data is cast unchecked to a map; a success with no data returns null.
        return (Map<String, Object>) hrApiResponse.getData();
    }

}
