/*
 * Wraps a helper for hdm_regevent, offering an ordered query and an existence check; one shared
 * instance comes from getInstance.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>
 * 关键事件仓储类
 * </p>
 */
public class RegKeyEventRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_regevent");

    private static final RegKeyEventRepository REG_KEY_EVENT_REPOSITORY = new RegKeyEventRepository();

    public static RegKeyEventRepository getInstance() {
        return REG_KEY_EVENT_REPOSITORY;
    }

    /**
     * 关键事件数据查询
     * @param selectFields  查询字段
     * @param qFilters 过滤条件
     * @param direction 排序字段
     * @return dy
     */
    public DynamicObject[] query(String selectFields, QFilter[] qFilters, String direction) {
        // Arrays.stream followed by toArray copies the filters into a new array before passing
        // them on; direction is the ordering string handed to the helper.
        return SERVICE_HELPER.query(selectFields, Arrays.stream(qFilters).toArray(QFilter[]::new), direction);
    }

    /**
     * 查询是否存在某个关键事件
     * @param qFilters 过滤条件
     * @return true false
     */
    public boolean isExists(QFilter[] qFilters) {
        // Passes the filters unchanged and reports whether any row matches them.
        return SERVICE_HELPER.isExists(qFilters);
    }

}
