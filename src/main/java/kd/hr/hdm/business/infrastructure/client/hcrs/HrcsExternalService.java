/*
 * Declares the client that matches data rules for a user, app, entity and permission item, with
 * getInstance returning the singleton HrcsExternalServiceImpl built by InstanceGenUtil.
 */
package kd.hr.hdm.business.infrastructure.client.hcrs;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hcrs.impl.HrcsExternalServiceImpl;

public interface HrcsExternalService {
    static HrcsExternalService getInstance() {
        return (HrcsExternalService) InstanceGenUtil.getSingletonInstance(HrcsExternalServiceImpl.class);
    }

    Map<Object, Boolean> invokeMatchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] qFilters, Map<String, Object> customParam);

}
