/*
 * Gives access to part-time end bills through one shared HRBaseServiceHelper: new empty bills from
 * generate, queries by filter or id, loads by id array or filter, and saves of one or many bills.
 * Every method forwards directly to the helper, and the class is a singleton created eagerly that
 * holds no state of its own.
 */
package kd.hr.hdm.business.domain.parttime.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 兼职结束单数据仓储
 */
public class ParttimeEndRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER =
            new HRBaseServiceHelper("hdm_parttimeendbill");
    private static final ParttimeEndRepository PARTTIME_END_REPOSITORY = new ParttimeEndRepository();

    public static ParttimeEndRepository getInstance() {
        return PARTTIME_END_REPOSITORY;
    }

    /**
     * Produces a new empty bill of the end-bill entity, which callers fill and then pass to save
     * or saveOne.
     */
    public DynamicObject generate() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return SERVICE_HELPER.query(fields,qFilters);
    }

    public DynamicObject queryOne(String fields, Object id) {
        return  SERVICE_HELPER.queryOne(fields,id);
    }

    public DynamicObject queryOneByFilter(String fields, QFilter qFilter) {
        return  SERVICE_HELPER.queryOne(fields,qFilter);
    }



    public DynamicObject[] load(Long[] ids) {
        return SERVICE_HELPER.loadDynamicObjectArray(ids);
    }

    public Object[] save(DynamicObject[] dys) {
        return SERVICE_HELPER.save(dys);
    }

    public void saveOne(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return SERVICE_HELPER.loadDynamicObjectArray(filters);
    }
}
