/*
 * Wraps a private HRBaseServiceHelper for hdm_regcategory instead of extending it, exposing only a
 * multi-row query and a single-row query; one shared instance comes from getInstance.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>
 * 录用类别
 * </p>
 */
public class RegCateGoryRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper(
            "hdm_regcategory");

    private static final RegCateGoryRepository REG_CATEGORY_REPOSITORY = new RegCateGoryRepository();

    public static RegCateGoryRepository getInstance() {
        return REG_CATEGORY_REPOSITORY;
    }

    /**
     * listRegCateGory
     * @param selectFields 查询字段
     * @param qFilter 过滤条件
     * @return dy
     */
    public DynamicObject[] listRegCateGory(String selectFields, QFilter qFilter) {
        // qFilter must not be null, because toArray is called on it directly.
        return SERVICE_HELPER.query(selectFields, qFilter.toArray());
    }

    /**
     * queryOne
     * @param selectFields 查询字段
     * @param qFilter 过滤条件
     * @return dy
     */
    public DynamicObject queryOne(String selectFields, QFilter qFilter) {
        // Passes the single filter straight to queryOne, returning one row with the requested
        // fields.
        return SERVICE_HELPER.queryOne(selectFields, qFilter);
    }
}
