/*
 * Singleton repository for entity hdm_upgraderecord; all behavior is inherited from
 * HRBaseServiceHelper, and the public constructor allows extra instances for other entity names.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 升级记录仓储
 */
public class RegUpgradeRecordRepository extends HRBaseServiceHelper {
    private static final RegUpgradeRecordRepository SERVICE = new RegUpgradeRecordRepository("hdm_upgraderecord");

    public RegUpgradeRecordRepository(String entityName) {
        super(entityName);
    }

    public static RegUpgradeRecordRepository getInstance() {
        return SERVICE;
    }
}
