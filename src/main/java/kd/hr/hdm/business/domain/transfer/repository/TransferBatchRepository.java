/*
 * Lazily created singleton repository that wraps one HRBaseServiceHelper bound to the batch transfer
 * bill (the header whose entryentity rows are the transfer bills of the batch). Every method
 * delegates to that helper; update and batchUpdate write the header together with its entry rows.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TransferBatchRepository {

    /**
     * The batch header entity. No caller names it; "hdm_transferbatch" is a plain name beside its
     * entry entity hdm_transferbatchentry.
     */
    public static final String ENTITY = "hdm_transferbatch";

    private static volatile TransferBatchRepository instance = null;

    private TransferBatchRepository() {

    }

    public static TransferBatchRepository getInstance() {
        if (instance == null) {
            synchronized (TransferBatchRepository.class) {
                if (instance == null) {
                    instance = new TransferBatchRepository();
                }
            }
        }
        return instance;
    }

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper(ENTITY);

    public DynamicObject queryOne(String fields, long id) {
        return SERVICE_HELPER.queryOne(fields, id);
    }

    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return SERVICE_HELPER.query(fields, qFilters);
    }

    public DynamicObject[] query(String fields, List<Long> ids) {
        QFilter idFilter = new QFilter("id", "in", ids);
        return query(fields, new QFilter[]{idFilter});
    }

    public void update(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }

    public void batchUpdate(List<DynamicObject> dynamicObjects) {
        DynamicObject[] temp = new DynamicObject[dynamicObjects.size()];
        SERVICE_HELPER.update(dynamicObjects.toArray(temp));
    }
}
