/*
 * Declares the lookup of authorized admin orgs for an F7 field; getInstance returns the
 * IHRCSServiceImpl singleton built through InstanceGenUtil, so every caller shares one instance.
 */
package kd.hr.hdm.business.infrastructure.client.hcrs;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hcrs.impl.IHRCSServiceImpl;

public interface IHRCSService {
    static IHRCSService getInstance() {
        return (IHRCSService) InstanceGenUtil.getSingletonInstance(IHRCSServiceImpl.class);
    }

    AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String propKey, String appId);
}
