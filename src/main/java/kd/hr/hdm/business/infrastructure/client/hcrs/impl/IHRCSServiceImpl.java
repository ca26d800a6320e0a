/*
 * Asks the remote hrcs IHRCSBizDataPermissionService for the admin orgs the current user may pick
 * in an F7 field.
 */
package kd.hr.hdm.business.infrastructure.client.hcrs.impl;

import kd.bos.context.RequestContext;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.infrastructure.client.hcrs.IHRCSService;

public class IHRCSServiceImpl implements IHRCSService {
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String propKey, String appId) {
        // The user id always comes from the request context, never from the caller, so the lookup
        // always runs for whoever is signed in.
        long userId = RequestContext.get().getCurrUserId();
        Object result = HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7", new Object[]{userId, appId, entityNumber, permItemId, propKey});
        // An empty remote result becomes null, so callers must check for null before reading orgs.
        if (HRObjectUtils.isEmpty(result)) {
            return null;
        }
        return (AuthorizedOrgResult) result;
    }
}
