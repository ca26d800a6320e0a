/*
 * Lazily created singleton that passes filter arrays straight to a static service helper on
 * hrpi_employee and returns the matching employee records.
 */
package kd.hr.hdm.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 员工仓储类
 */
public class HrpiEmployeeRepository {

    /**
     * 单例对象
     */
    private static volatile HrpiEmployeeRepository instance = null;

    private HrpiEmployeeRepository() {
    }

    /**
     * Double-checked locking on the class. volatile makes the unlocked read see a fully built
     * instance, and the locked re-check keeps a single instance when the first calls happen
     * concurrently.
     */
    public static HrpiEmployeeRepository getInstance() {
        if (instance == null) {
            synchronized(HrpiEmployeeRepository.class) {
                if (instance == null) {
                    instance = new HrpiEmployeeRepository();
                }
            }
        }
        return instance;
    }

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * 查询员工
     * 
     * @param filters 过滤条件      
     * @return DynamicObject[] 员工
     */
    public DynamicObject[] query(final QFilter[] filters) {
        return SERVICE_HELPER.query(filters);
       
    }

}
