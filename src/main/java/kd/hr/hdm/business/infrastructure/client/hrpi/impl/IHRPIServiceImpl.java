/*
 * Reads person data from the remote hrpi services. queryPrimaryErManFileByPersonIds builds its
 * filter and then reuses listFieldsFilterInfo on the hspm_ermanfile entity. The two tutor methods
 * call listBatchPropEmployeeAttachs on hrpi_emptutor; any failure is logged and rethrown as a
 * KDException with the systemError code. listFieldsFilterInfo and listInfoById return the remote
 * arrays without handling.
 */
package kd.hr.hdm.business.infrastructure.client.hrpi.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.infrastructure.client.hrpi.IHRPIService;

public class IHRPIServiceImpl implements IHRPIService {

    private static final Log LOGGER = LogFactory.getLog(IHRPIServiceImpl.class);

    @Override
    public List<Map<String, Object>> getTutorByEmployeeId(Long employeeId) {
        // The id is logged before the call, so a failed lookup can be traced back to its input.
        LOGGER.info("getTutorByEmployeeId employeeId:{}", employeeId);
        try {
            List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs", new Object[]{Collections.singletonList(employeeId), "tutor.name,tutor.headsculpture,tutor_id", "hrpi_emptutor"});
            // Rows with tutor_id 0 are dropped, so for input id 9 with rows whose tutor_id values
            // are 0 and 12, only the row with 12 is returned.
            return result.stream().filter(item -> (Long) item.get("tutor_id") != 0L).collect(Collectors.toList());
        } catch (Exception e) {
            LOGGER.error("getTutorByEmployeeId error", e);
            // Every failure is wrapped the same way, including a null reply or a missing tutor_id
            // that breaks the cast or unboxing.
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
    }

    @Override
    public Map<Long, List<String>> getTutorByEmployeeIds(List<Long> employeeIds) {
        LOGGER.info("getTutorByEmployeeIds employeeIds:{}", employeeIds);
        try {
            List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIEmployeeService", "listBatchPropEmployeeAttachs",
                    new Object[]{employeeIds, "tutor.number,tutor_id,employee_id", "hrpi_emptutor"});

            // Example: for the rows (employee 1, tutor 5, "A"), (employee 1, tutor 0) and
            // (employee 2, tutor 7, "B"), the result is {1=[A], 2=[B]}. An employee with only zero
            // tutor ids gets no key at all.
            return result.stream().filter(item -> (Long) item.get("tutor_id") !=
                    0L).collect(Collectors.groupingBy(item -> (Long) item
                    .get("employee_id"), Collectors.mapping(item -> (String) item.get("tutor.number"), Collectors.toList())));
        } catch (Exception e) {
            LOGGER.error("getTutorByEmployeeId error", e);
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
    }

    @Override
    public DynamicObject[] listFieldsFilterInfo(String selectFields, QFilter customFilter, String entityName) {
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listFieldsFilterInfo", new Object[]{selectFields, customFilter, entityName});
    }

    @Override
    public DynamicObject[] listInfoById(List<Long> ids, String entityName) {
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listInfoById", new Object[]{ids, entityName});
    }

    /**
     * 查询主任职人员档案，按人员id分组
     */
    @Override
    public Map<Long, DynamicObject> queryPrimaryErManFileByPersonIds(String [] selectProperties, List<Long> personIds) {
        // Only rows matching all four conditions are kept: the person is in the list,
        // businessstatus is 1, the position relation is primary and labrelstatusprd equals 1010.
        QFilter filter = new QFilter("person.id", "in", personIds).and(new QFilter("businessstatus", "=", "1")).and(new QFilter("empposrel.isprimary", "=", "1").and(new QFilter("empentrel.labrelstatusprd","=",1010L)));
        DynamicObject[] erManFiles = listFieldsFilterInfo(String.join(",", selectProperties), filter, "hspm_ermanfile");
        // No matches give a new, changeable empty map rather than a shared one.
        if(erManFiles.length == 0){
            return new HashMap<>();
        }
        // When two files share a person id, the merge function keeps the later one, so for files
        // f1 then f2 of person 5 the map holds 5=f2.
        return Arrays.stream(erManFiles).collect(Collectors.toMap(dy -> dy.getLong("person.id"), dy -> dy, (v1, v2) -> v2));
    }
}
