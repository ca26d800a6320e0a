/*
 * Singleton repository for hdm_regcomment, reachable only through getInstance because the
 * constructor is private.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正评语仓储
 */
public class RegcommentRepository extends HRBaseServiceHelper {
    private static final RegcommentRepository repository = new RegcommentRepository("hdm_regcomment");

    public static RegcommentRepository getInstance() {
        return repository;
    }

    private RegcommentRepository(String entityName) {
        super(entityName);
    }

    /**
     * Returns every row whose enable field is "1", selecting the comma-separated fields given in
     * selectProps.
     */
    public DynamicObject[] queryAllEnabled(String selectProps) {
        return repository.query(selectProps, new QFilter("enable", "=", "1").toArray());
    }
}
