/*
 * Declares reads of person data from the remote hrpi service: tutors for one employee or many,
 * rows by filter or id, and primary person files keyed by person id. getInstance returns the
 * IHRPIServiceImpl singleton.
 */
package kd.hr.hdm.business.infrastructure.client.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hrpi.impl.IHRPIServiceImpl;

public interface IHRPIService {
    static IHRPIService getInstance() {
        return (IHRPIService) InstanceGenUtil.getSingletonInstance(IHRPIServiceImpl.class);
    }

    List<Map<String, Object>> getTutorByEmployeeId(Long employeeId);

    /**
     * The reply groups tutor numbers by employee id.
     */
    Map<Long, List<String>> getTutorByEmployeeIds(List<Long> empId);

    DynamicObject[] listFieldsFilterInfo(String selectFields, QFilter customFilter, String entityName);

    DynamicObject[] listInfoById(List<Long> ids, String entityName);


    /**
     * 查询主任职人员档案
     */
    Map<Long, DynamicObject> queryPrimaryErManFileByPersonIds(String[] selectProperties ,List<Long> personId);
}
