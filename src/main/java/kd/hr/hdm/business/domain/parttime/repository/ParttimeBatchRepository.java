/*
 * Gives read and write access to batch part-time bills through one shared HRBaseServiceHelper.
 * Lookups go by id, by filter, or by employees whose entries are still in process, and
 * queryBatchPartBill groups the last of these by employee id. The singleton is created lazily with
 * double-checked locking.
 */
package kd.hr.hdm.business.domain.parttime.repository;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hdm.common.enums.parttime.PartTimeStatusEnum;

/**
 * 批量兼职单数据仓储
 */
public class ParttimeBatchRepository {

    /**
     * volatile makes an instance published by one thread fully visible to other threads that skip
     * the lock.
     */
    private static volatile ParttimeBatchRepository instance = null;

    private ParttimeBatchRepository() {

    }

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from creating two instances.
     */
    public static ParttimeBatchRepository getInstance() {
        if (instance == null) {
            synchronized (ParttimeBatchRepository.class) {
                if (instance == null) {
                    instance = new ParttimeBatchRepository();
                }
            }
        }
        return instance;
    }

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_batchparttime");

    /**
     * get a dy
     *
     * @param fields 字段
     * @param id     id
     * @return dy
     */
    public DynamicObject queryOne(String fields, Object id) {
        return SERVICE_HELPER.queryOne(fields, id);
    }

    /**
     * 更新一条数据
     *
     * @param dy 数据
     */
    public void update(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }

    public void batchUpdate(List<DynamicObject> dynamicObjects) {
        // The array is sized to the list, so toArray fills it in place; an empty list gives an
        // empty array.
        DynamicObject[] temp = new DynamicObject[dynamicObjects.size()];
        SERVICE_HELPER.update(dynamicObjects.toArray(temp));
    }

    public void save(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return SERVICE_HELPER.query(fields,  qFilters);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] qFilters) {
        return SERVICE_HELPER.queryOriginalArray(fields,qFilters);
    }
    /**
     * 根据单据id列表查询批量兼职单据列表
     *
     * @param fields          字段列表
     * @param batchPartBillIds 单据id列表
     * @return dy[]
     */
    public DynamicObject[] query(String fields, List<Long> batchPartBillIds) {
        QFilter idFilter = new QFilter("id", "in", batchPartBillIds);
        QFilter[] idFilterArray = {idFilter};
        return query(fields, idFilterArray);
    }

    /**
     * 获取所有正在处理中的批量兼职单据
     * @param fields 字段列表
     * @param employeeIds 使用员工id列表影响范围
     * @param orderBy 排序，当前未参与查询
     * @return dy[]
     */
    public DynamicObject[] query(String fields, List<Long> employeeIds, String orderBy){
        // Filters on the bill's entry rows by employee id and in-process status, with the two
        // conditions joined by AND.
        QFilter employeeFilter = new QFilter("entryentity.bb_em_tid.id", "in", employeeIds);
        employeeFilter.and("entryentity.parttimestatus", "=", PartTimeStatusEnum.PROCESS.getCode());
        QFilter[] employeeFilterArray = {employeeFilter};
        return query(fields, employeeFilterArray);
    }
    /**
     * 根据人员id列表查询关联的处理中状态的批量兼职单
     *
     * @param fields      字段列表
     * @param employeeIds 人员id列表
     * @return <人员id, 批量兼职单列表>
     */
    public Map<Long, List<DynamicObject>> queryBatchPartBill(String fields, List<Long> employeeIds,String orderBy) {
        DynamicObject[] batchPartBillDys = query(fields, employeeIds, orderBy);
        if (null != batchPartBillDys && batchPartBillDys.length > 0) {
            // Bills are grouped by the value each row returns for entryentity.bb_em_tid.id, and
            // encounter order is kept within each list.
            return Arrays.asList(batchPartBillDys).stream().collect(Collectors.groupingBy(batchPartBillDy -> batchPartBillDy.getLong("entryentity.bb_em_tid.id"), Collectors.toList()));
        }
        // No match or a null array yields an empty mutable map rather than null.
        return Maps.newHashMapWithExpectedSize(16);
    }

    public DynamicObject load(Long pkId) {
        // An in filter holding the single id selects just that bill.
        return SERVICE_HELPER.loadDynamicObject(new QFilter("id", "in", pkId));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return SERVICE_HELPER.loadDynamicObjectArray(filters);
    }
}
