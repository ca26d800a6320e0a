/*
 * Forwards data-rule matching to the remote hrcs IHRCSDataPermissionService.matchDataRule through
 * InvokeHandler. The remote reply is handed back as a map keyed by object with Boolean values.
 */
package kd.hr.hdm.business.infrastructure.client.hcrs.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.application.common.dto.InvokeParam;
import kd.hr.hdm.business.application.transfer.service.handler.invoke.InvokeHandler;
import kd.hr.hdm.business.infrastructure.client.hcrs.HrcsExternalService;

public class HrcsExternalServiceImpl implements HrcsExternalService {
    @Override
    public Map<Object, Boolean> invokeMatchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] qFilters, Map<String, Object> customParam) {
        // The reply is cast unchecked, so a non-map reply fails here with ClassCastException,
        // while a null reply passes through as null.
        return (Map) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule"), userId, appId, entityNumber, permItemId, qFilters, customParam != null ? customParam : new HashMap());
    }
}
