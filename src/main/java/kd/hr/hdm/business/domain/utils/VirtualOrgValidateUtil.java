/*
 * Maps each requested administrative org id to whether its detail record has isvirtualorg set to
 * true, using one batch query to the admin-org service.
 */
package kd.hr.hdm.business.domain.utils;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;

/**
 * @Desc 校验组织是否为虚拟组织
 */
public class VirtualOrgValidateUtil {

    private static final String IS_VIRTUAL_ORG = "isvirtualorg";

    public static Map<Long, Boolean> validate(List<Long> orgIdList) {
        Map<Long, DynamicObject> adminOrgMap = AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByBoidToMap(
                orgIdList, null, null);
        // If the query finds no org at all, the result is an empty map rather than a map of false
        // values, so a missing key can mean the lookup found nothing.
        if (adminOrgMap == null || adminOrgMap.size() < 1) {
            return new HashMap<>();
        }

        Map<Long, Boolean> virtualOrgMap = Maps.newHashMapWithExpectedSize(orgIdList.size());
        orgIdList.forEach(orgId -> {
            DynamicObject orgInfo = adminOrgMap.get(orgId);
            // Ids the query did not return are marked false; duplicate ids just overwrite the same
            // key.
            if (orgInfo == null) {
                virtualOrgMap.put(orgId, false);
                return;
            }
            // The field is compared as text, so a Boolean true or the string "true" both give
            // true, while null becomes "null" and gives false.
            if (HRStringUtils.equals(orgInfo.get(IS_VIRTUAL_ORG) + "", "true")) {
                virtualOrgMap.put(orgId, true);
            } else {
                virtualOrgMap.put(orgId, false);
            }
        });
        return virtualOrgMap;
    }
}
