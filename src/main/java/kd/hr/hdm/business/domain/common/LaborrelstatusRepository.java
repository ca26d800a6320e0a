/*
 * Repository over hbss_laborrelstatus with one shared instance. It offers lookup by id, by a list
 * of ids and of all records, and each lookup is routed through that shared instance.
 */
package kd.hr.hdm.business.domain.common;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 劳动关系状态信息仓储类
 */
public class LaborrelstatusRepository extends HRBaseServiceHelper {

    private static final LaborrelstatusRepository LABORRELSTATUS_REPOSITORY = new LaborrelstatusRepository("hbss_laborrelstatus");

    public LaborrelstatusRepository(String entityName) {
        super(entityName);
    }

    public static LaborrelstatusRepository getInstance() {
        return LABORRELSTATUS_REPOSITORY;
    }

    @Override
    public DynamicObject queryOne(String fields, Object id) {
        // Overrides the parent lookup to match on id with an "in" filter built from the given
        // value.
        return LABORRELSTATUS_REPOSITORY.queryOne(fields, new QFilter("id", "in", id));
    }

    public DynamicObject[] queryOriginalArray(String fields, List<Long> ids) {
        return LABORRELSTATUS_REPOSITORY.queryOriginalArray(fields, new QFilter("id", "in", ids).toArray());
    }

    /**
     * 查询所有劳动关系状态信息
     * @param fields 字段
     * @return DynamicObject[] 劳动关系状态对象
     */
    public DynamicObject[] queryAll(String fields) {
        // The constant filter 1 = 1 matches every row, so all records come back with the requested
        // fields.
        return LABORRELSTATUS_REPOSITORY.query(fields, new QFilter("1", "=", 1).toArray());
    }
}
