/*
 * Queries contracts from the remote hlcm IHLCMService.queryContracts. Both methods build the same
 * parameter map and differ only in how many numbers they send and what they return.
 */
package kd.hr.hdm.business.infrastructure.client.hlcm.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.infrastructure.client.hlcm.IHLCMService;

public class IHLCMServiceImpl implements IHLCMService {
    private static final Log LOGGER = LogFactory.getLog(IHLCMServiceImpl.class);

    @Override
    public Map<String, Object> queryContractByEmpNumber(String empNumber) {
        Map<String, Object> params = new HashMap(16);
        // The remote parameters are string arrays, so a single number is wrapped in a one-element
        // array.
        params.put("empnumber", new String[]{empNumber});
        // Both methods always send protocoltype "1", so only contracts of that type come back.
        params.put("protocoltype", new String[]{"1"});
        Map<String, Object> result = (Map) HRMServiceHelper.invokeHRService("hlcm", "IHLCMService", "queryContracts", new Object[]{params});
        // Null is returned when the call reports failure or gives no reply.
        if (result != null && ((Boolean) result.get("success"))) {
            List<Map<String, Object>> contracts = (List) result.get("contracts");
            // Only the first contract is returned; an empty or missing list yields null, so a null
            // result has several causes.
            if (contracts != null && contracts.size() > 0) {
                return contracts.get(0);
            }
        }
        return null;
    }

    @Override
    public List<Map<String, Object>> queryContractByEmpNumbers(List<String> empNumbers) {
        Map<String, Object> params = new HashMap(16);
        // A null list throws NullPointerException here, while an empty list sends an empty array.
        params.put("empnumber", empNumbers.toArray(new String[0]));
        params.put("protocoltype", new String[]{"1"});
        Map<String, Object> result = (Map) HRMServiceHelper.invokeHRService("hlcm", "IHLCMService", "queryContracts", new Object[]{params});
        if (result != null && ((Boolean) result.get("success"))) {
            // The contracts list is returned as sent, so it can still be null even when the call
            // succeeded.
            return (List<Map<String, Object>>) result.get("contracts");
        }
        return null;
    }
}
