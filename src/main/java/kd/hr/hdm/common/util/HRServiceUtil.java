package kd.hr.hdm.common.util;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * Lookups in other HR applications shared by the bills.
 */
public class HRServiceUtil {

    /**
     * 查询行政组织在某日的历史版本
     *
     * @param boids 行政组织(或公司)boid
     * @param date  日期，为空时取当前时间
     * @return boid -> 当日版本(含 belongcompany)，查无数据时为空Map
     */
    @SuppressWarnings("unchecked")
    public static Map<Long, DynamicObject> adminOrgInfoQuery(List<Long> boids, Date date) {
        if (boids == null || boids.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, DynamicObject> result = (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap",
                new Object[]{boids, date == null ? new Date() : date, null});
        return result == null ? Collections.emptyMap() : result;
    }
}
