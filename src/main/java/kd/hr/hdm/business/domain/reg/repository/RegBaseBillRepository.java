/*
 * Repository bound to hdm_regbasebill with no queries of its own; callers use the inherited helper
 * methods through the single eager instance returned by getInstance.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * DESCRIPTION:录用申请单
 */
public class RegBaseBillRepository extends HRBaseServiceHelper {

    private static final RegBaseBillRepository service = new RegBaseBillRepository("hdm_regbasebill");

    public static RegBaseBillRepository getInstance() {
        return service;
    }

    private RegBaseBillRepository(String entityName) {
        super(entityName);
    }
}
