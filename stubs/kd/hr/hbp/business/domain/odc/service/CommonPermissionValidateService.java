// Stand-in for the host platform's data-permission check of bill rows: the signed-in user has every permission, so no row gets a message.
package kd.hr.hbp.business.domain.odc.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class CommonPermissionValidateService {

    public CommonPermissionValidateService(List<DynamicObject> list, String entityId, String appId, long userId) {
    }

    public String validate(DynamicObject data, boolean evaluationJobIsCtr) {
        return "";
    }
}
