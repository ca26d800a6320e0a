/*
 * Declares the person-side remote lookups for part-time processing: employee status and primary
 * employment file by person id, employee relations, and employment files by primary key. Each
 * method is an independent call, and the implementation is reached through getInstance.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.parttime.external.impl.ParttimePersonServiceImpl;

// 外部服务
public interface IParttimePersonService {

    /**
     * 获得单例
     *
     * @return 单例
     */
    static IParttimePersonService getInstance() {
        // Casts the shared ParttimePersonServiceImpl from InstanceGenUtil; the cast holds because
        // that class implements this interface.
        return (IParttimePersonService) InstanceGenUtil.getSingletonInstance(ParttimePersonServiceImpl.class);
    }

    /**
     * 查询人员的员工状态
     *
     * @param perIds 人员pk
     * @return <人员pk,员工状态></>
     */
    Map<Long, DynamicObject> getEmployeeStatus(List<Long> perIds);

    /**
     * 根据人员pk查询主任职档案
     *
     * @param personIds 人员pk
     * @return Map<java.lang.Long, DynamicObject>
     */
    Map<Long, DynamicObject> listPrimaryErmanfFile(List<Long> personIds);

    /**
     * 查询人员人员关系
     *
     * @param employeeId 员工pk
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> getEmpentrel(long employeeId);

    /**
     * 根据pk批量查询人员档案
     *
     * @param pkIds
     * @return DynamicObject[]
     */
    DynamicObject[] listErManFileByPkIds(List<Long> pkIds);

    /**
     * 根据pk查询人员档案
     *
     * @param pkId
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> getErManFile(Long pkId);


}
