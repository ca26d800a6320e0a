/*
 * Builds and counts near-arrival rows in hdm_regnearpredate, each starting from a fixed status
 * condition and then ANDing an optional caller filter.
 */
package kd.hr.hdm.business.domain.reg.repository;

import com.google.common.collect.Lists;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * 近期预到数据
 */
public class RegNearPreDateRepository extends HRBaseServiceHelper {

    private static final RegNearPreDateRepository REPOSITORY = new RegNearPreDateRepository(
            "hdm_regnearpredate");

    public RegNearPreDateRepository(String entityName) {
        super(entityName);
    }

    public static RegNearPreDateRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 固定的to be arrived条件
     * @param customFilter 自定义过滤字段
     * @return QFilter
     */
    public QFilter getNearPreRegFilter(QFilter customFilter) {
        // The returned filter excludes statuses 1040 and 1050 and is not executed here; the caller
        // runs it.
        QFilter filter = new QFilter("regstatus", QCP.not_in, Lists.newArrayList(RegBusinessStatusEnum.ALREADY_REGED.getCode(), RegBusinessStatusEnum.REJECT_REG.getCode()));
        if (customFilter != null) {
            filter.and(customFilter);
        }

        return filter;
    }

    /**
     * 获取近期预到总数
     * @param customFilter 自定义过滤字段
     * @return count
     */
    public int nearPreRgeCount(QFilter customFilter) {
        // Counting uses a different status rule from getNearPreRegFilter: only 1010 and 1020 are
        // counted, so a row in 1030 passes that filter but is left out of this count.
        QFilter filter = new QFilter("regstatus", QCP.in, Lists.newArrayList(RegBusinessStatusEnum.WAIT_REG.getCode(), RegBusinessStatusEnum.REGING.getCode()));
        if (customFilter != null) {
            filter.and(customFilter);
        }

        return REPOSITORY.count("hdm_regnearpredate", new QFilter[]{filter});
    }

}
