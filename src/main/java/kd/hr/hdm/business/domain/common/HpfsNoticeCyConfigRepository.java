/*
 * Reads the send cycle of notice configurations from hpfs_noticecyconfig through one shared
 * instance. A config is found by number among enabled records, and its sendcycle is turned into an
 * int, with 0 for a missing config.
 */
package kd.hr.hdm.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class HpfsNoticeCyConfigRepository extends HRBaseServiceHelper {
    private static final HpfsNoticeCyConfigRepository REPOSITORY = new HpfsNoticeCyConfigRepository("hpfs_noticecyconfig");
    private static final String SEND_CYCLE = "sendcycle";
    private static final String NEAR_PRE_REG_DATE_EARLY_WARN_NOTICE = "nearPreRegDateEarlyWarnNotice";

    public HpfsNoticeCyConfigRepository(String entityName) {
        super(entityName);
    }

    public static HpfsNoticeCyConfigRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * Only the sendcycle field is selected, and only from rows whose enable is "1".
     */
    public DynamicObject getSendCycleConfigByNumber(String number) {
        return REPOSITORY.queryOne(SEND_CYCLE,
                new QFilter[]{
                        new QFilter("enable", "=", "1"),
                        new QFilter("number", "=", number)
                });
    }

    public DynamicObject getNearPreRegDateEarlyWarnNoticeSendCycle() {
        return getSendCycleConfigByNumber(NEAR_PRE_REG_DATE_EARLY_WARN_NOTICE);
    }

    /**
     * @param config 提醒配置
     * @return int 返回通知重复周期时间
     * @description 从提醒配置中获取通知重复周期，配置为空时返回0
     */
    public int getNoticeSendCycle(DynamicObject config) {
        // Example: a null config returns 0, so callers get a zero-day cycle instead of a failed
        // read.
        return HRObjectUtils.isEmpty(config) ? 0 : config.getInt(SEND_CYCLE);
    }
}
