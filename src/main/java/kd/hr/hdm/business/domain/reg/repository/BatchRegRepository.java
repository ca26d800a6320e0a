/*
 * Repository for hdm_batchregbill, held as one eagerly created static instance behind a private
 * constructor, adding a lookup of rows by a set of ids.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BatchRegRepository extends HRBaseServiceHelper {

    private static final BatchRegRepository service = new BatchRegRepository("hdm_batchregbill");

    public static BatchRegRepository getInstance() {
        return service;
    }

    private BatchRegRepository(String entityName) {
        super(entityName);
    }

    /**
     * 根据id查询
     *
     * @param selectProperties 查询字段
     * @param ids              id列表
     */
    public DynamicObject[] queryByIds(String selectProperties, Set<Long> ids) {
        // Goes through the static instance, which is this same object, with an in filter on id;
        // the select string is passed through unchanged.
        return service.query(selectProperties, new QFilter("id", QCP.in, ids).toArray());
    }
}
