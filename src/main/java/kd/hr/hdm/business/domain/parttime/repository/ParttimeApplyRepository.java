/*
 * Gives read and write access to part-time application bills through one shared
 * HRBaseServiceHelper bound to the bill entity. Most methods forward straight to that helper;
 * queryPartBill builds its own filter and groups in-process bills by employee. The class holds no
 * state of its own, so the one eager instance can serve every caller.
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
 * 兼职申请单数据仓储
 */
public class ParttimeApplyRepository {



    /**
     * Every query and save in this class goes through this single helper, so all of them act on
     * the same entity.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER =
            new HRBaseServiceHelper("hdm_parttimeapplybill");
    private static final ParttimeApplyRepository PARTTIME_APPLY_REPOSITORY = new ParttimeApplyRepository();

    /**
     * 获得实例
     *
     * @return 实例对象
     */
    public static ParttimeApplyRepository getInstance() {
        return PARTTIME_APPLY_REPOSITORY;
    }

    /**
     * get a dy
     *
     * @param fields 字段
     * @param id     id
     * @return dy
     */
    public DynamicObject queryOne(String fields, Object id) {
       return  SERVICE_HELPER.queryOne(fields,id);
    }

    public DynamicObject queryOneByFilter(String fields, QFilter qFilter) {
        return  SERVICE_HELPER.queryOne(fields,qFilter);
    }

    /**
     * query data by qFilters
     * @param fields 字段
     * @param qFilters 过滤条件
     * @param orderBy 排序
     * @return dy[]
     */
    public DynamicObject[] query(String fields, QFilter[] qFilters,String orderBy) {
        return SERVICE_HELPER.query(fields,qFilters,orderBy);
    }

    /**
     * 根据人员id列表查询关联的处理中状态的兼职
     *
     * @param fields      字段列表
     * @param employeeIds 人员id列表
     * @return <人员id, 兼职单列表>
     */
    public Map<Long, List<DynamicObject>> queryPartBill(String fields, List<Long> employeeIds) {
        // The employee ids and the in-process status are joined with AND, so only bills that are
        // both for these employees and still in process are returned.
        QFilter qFilter = new QFilter("bb_em_tid.id", "in", employeeIds);
        qFilter.and("parttimestatus", "=", PartTimeStatusEnum.PROCESS.getCode());
        DynamicObject[] partBillDys = query(fields, new QFilter[]{qFilter}, "createtime desc");
        if (null != partBillDys && partBillDys.length > 0) {
            // groupingBy keeps encounter order, so each employee's list stays newest first. For
            // example, three matching bills for employee 7 give one entry, key 7, with the latest
            // bill first.
            return Arrays.asList(partBillDys).stream().collect(Collectors.groupingBy(partBillDy -> partBillDy.getLong("bb_em_tid.id"), Collectors.toList()));
        }
        // No match or a null array yields an empty mutable map, so callers can add to it.
        return Maps.newHashMapWithExpectedSize(16);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] qFilters) {

        return SERVICE_HELPER.queryOriginalArray(fields,qFilters);
    }

    public DynamicObject[] queryByIds(String selectField, List<Long> ids) {
        return SERVICE_HELPER.query(selectField,new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject[] load(QFilter[] qFilters) {
        return SERVICE_HELPER.loadDynamicObjectArray(qFilters);
    }

    public void update(DynamicObject[] dys) {
        SERVICE_HELPER.updateDatas(dys);
    }

    public void update(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }

    public void saveOne(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }
}
