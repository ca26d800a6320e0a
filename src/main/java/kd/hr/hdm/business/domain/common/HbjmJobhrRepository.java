/*
 * Lazily created singleton that reads single hbjm_jobhr records by id through one static service
 * helper shared by all callers.
 */
package kd.hr.hdm.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 职位仓储类
 */
public class HbjmJobhrRepository {

    /**
     * 单例对象
     */
    private static volatile HbjmJobhrRepository instance = null;

    private HbjmJobhrRepository() {
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static HbjmJobhrRepository getInstance() {
        if (instance == null) {
            synchronized(HbjmJobhrRepository.class) {
                if (instance == null) {
                    instance = new HbjmJobhrRepository();
                }
            }
        }
        return instance;
    }


    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hbjm_jobhr");

    /**
     * 根据ID查询职位
     * @param id 职位ID
     */
    public DynamicObject queryOne(Object id) {
        return SERVICE_HELPER.queryOne(id);
    }

}
