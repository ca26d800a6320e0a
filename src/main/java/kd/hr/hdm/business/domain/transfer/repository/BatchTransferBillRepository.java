/*
 * Lazily created singleton repository over the hdm_transferbatchentry entity, whose rows are
 * selected by their mid value. Each read loads a single field: transferstatus for the entries, or
 * modifytime for change checks. update writes one object back.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BatchTransferBillRepository {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile BatchTransferBillRepository instance = null;

    private BatchTransferBillRepository() {

    }

    public static BatchTransferBillRepository getInstance() {
        if (instance == null) {
            synchronized (BatchTransferBillRepository.class) {
                if (instance == null) {
                    instance = new BatchTransferBillRepository();
                }
            }
        }
        return instance;
    }

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_transferbatchentry");

    /**
     * This static accessor hands out the shared helper without going through getInstance.
     */
    public static HRBaseServiceHelper getServiceHelper() {
        return SERVICE_HELPER;
    }

    /**
     * 查询批量调动信息
     */
    public DynamicObject[] queryEntryEntities(Long mid) {
        QFilter idFilter = new QFilter("mid", "=", mid);
        return SERVICE_HELPER.query("transferstatus", idFilter.toArray());
    }

    /**
     * 更新
     */
    public void update(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }

    /**
     * 查询更新时间
     */
    public DynamicObject[] queryEntryEntitieStatus(Long mid) {
        QFilter idFilter = new QFilter("mid", "=", mid);
        return SERVICE_HELPER.query("modifytime", idFilter.toArray());
    }
}
