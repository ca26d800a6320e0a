/*
 * Singleton repository bound to entity hdm_regtrace, adding nothing beyond the inherited
 * HRBaseServiceHelper operations.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正跟踪记录仓储
 */
public class RegTraceRepository extends HRBaseServiceHelper {
    private static final RegTraceRepository SERVICE = new RegTraceRepository("hdm_regtrace");

    public RegTraceRepository(String entityName) {
        super(entityName);
    }

    public static RegTraceRepository getInstance() {
        return SERVICE;
    }
}
