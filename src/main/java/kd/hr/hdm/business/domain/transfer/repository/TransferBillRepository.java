/*
 * Lazily created singleton repository that wraps one HRBaseServiceHelper bound to
 * hdm_transferbasebill. Every method delegates to that helper: single and batch query, update and
 * save, and an existence check by id. The id-list query builds its own "in" filter and then reuses
 * the filter-array query.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TransferBillRepository {
    /**
     * volatile pairs with the double-checked lock below, so a thread never sees a half-built
     * instance.
     */
    private static volatile TransferBillRepository instance = null;

    private TransferBillRepository() {

    }

    public static TransferBillRepository getInstance() {
        if (instance == null) {
            synchronized (TransferBillRepository.class) {
                if (instance == null) {
                    instance = new TransferBillRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The helper is shared by all callers, and its entity name fixes which table every call
     * touches.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_transferbasebill");

    public DynamicObject queryOne(String fields, Object id) {
        return SERVICE_HELPER.queryOne(fields, id);
    }

    public void update(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }

    public void batchUpdate(List<DynamicObject> dynamicObjects) {
        // The array is sized to the list, so toArray fills it in place rather than allocating
        // another.
        DynamicObject[] temp = new DynamicObject[dynamicObjects.size()];
        SERVICE_HELPER.update(dynamicObjects.toArray(temp));
    }

    public void save(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public void batchSave(DynamicObject[] dys) {
        SERVICE_HELPER.save(dys);
    }

    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return SERVICE_HELPER.query(fields, qFilters);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return SERVICE_HELPER.queryOriginalArray(fields, filters);
    }

    /**
     * Behaves the same as the filter-array query given one filter of id in ids.
     */
    public DynamicObject[] query(String fields, List<Long> ids) {
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter[] idFilterArray = {idFilter};
        return query(fields, idFilterArray);
    }

    /**
     * 校验单据是否存在
     *
     * @param id 单据id
     * @return 单据存在才会返回true，否则false
     */
    public boolean isExists(Object id) {
        return SERVICE_HELPER.isExists(id);
    }
}
