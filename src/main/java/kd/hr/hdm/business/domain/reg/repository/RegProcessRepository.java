/*
 * Reads regularization process records of hdm_regprocess and returns one record per employee or
 * per assignment. Lookups by employee first resolve each employee's assignment through
 * hrpi_employee; every path then queries hdm_regprocess by assignment ids and collapses duplicates
 * with the same trial-start-date rule. The singleton serves every query.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 转正流程记录仓储数据查询
 */
public class RegProcessRepository extends HRBaseServiceHelper {
    private static final RegProcessRepository REPOSITORY = new RegProcessRepository("hdm_regprocess");

    public RegProcessRepository(String entityName) {
        super(entityName);
    }

    public static RegProcessRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 通过人员ID查询
     *
     * @param employeeId 人员ID
     * @param properties 属性
     * @return 转正流程记录
     */
    public DynamicObject queryByEmployeeId(Long employeeId, String[] properties) {
        // Wraps the id in a one-element list; returns null when the employee has no record.
        Map<Long, DynamicObject> map = this.queryByEmployeeIds(Collections.singletonList(employeeId), properties);
        return map.get(employeeId);
    }

    /**
     * 通过人员ID集合查询
     *
     * @param employeeIds 人员ID集合
     * @param properties  属性
     * @return 转正流程记录集合
     */
    public Map<Long, DynamicObject> queryByEmployeeIds(List<Long> employeeIds, String[] properties) {
        // Reads the raw assignment value of each hrpi_employee row as the assignment id; employees
        // sharing an assignment collapse into one id, and no ids gives an empty map without
        // touching hdm_regprocess.
        DynamicObject[] dys = new HRBaseServiceHelper("hrpi_employee").queryOriginalArray("assignment", new QFilter[]{new QFilter("id", "in", employeeIds)});
        Set<Long> assignmentIds = Arrays.stream(dys).map(dy -> dy.getLong("assignment")).collect(Collectors.toSet());
        if (HRCollUtil.isEmpty(assignmentIds)) {
            return new HashMap<>();
        }
        QFilter[] filters = {new QFilter("assignment", "in", assignmentIds)};

        DynamicObject[] processObjects;
        // No properties loads full objects; otherwise employee and trialstartdate are appended
        // because the map key and the duplicate merge read them.
        if (properties == null || properties.length == 0) {
            processObjects = REPOSITORY.loadDynamicObjectArray(filters);
        } else {
            processObjects = REPOSITORY.load(String.join(",", properties) + ",employee,trialstartdate", filters);
        }
        if (HRArrayUtils.isEmpty(processObjects)) {
            return new HashMap<>();
        }
        // Keys by employee id. When one employee has several records the merge prefers a record
        // with a start date over one without (both missing keeps v2, the later one met), and with
        // two dates keeps v1 only if HRDateTimeUtils.dayAfter(v1Date, v2Date) holds.
        return Arrays.stream(processObjects).collect(Collectors.toMap(dy -> dy.getLong("employee"),
                Function.identity(),
                (v1, v2) -> {
                    //重复数据，按试用期开始日期比较取其中一条，日期为空的让位
                    Date v1Date = v1.getDate("trialstartdate");
                    Date v2Date = v2.getDate("trialstartdate");
                    if (v1Date == null) {
                        return v2;
                    }
                    if (v2Date == null) {
                        return v1;
                    }
                    return HRDateTimeUtils.dayAfter(v1Date, v2Date) ? v1 : v2;
                }));
    }

    /**
     * 通过任职ID集合查询
     *
     * @param assignmentIds 任职ID集合
     * @param properties    属性
     * @return 转正流程记录集合
     */
    public Map<Long, DynamicObject> queryByAssignmentIds(List<Long> assignmentIds, String[] properties) {
        QFilter qFilter = new QFilter("assignment", "in", assignmentIds);
        DynamicObject[] processObjects;
        if (properties == null || properties.length == 0) {
            processObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{qFilter});
        } else {
            processObjects = REPOSITORY.load(String.join(",", properties) + ",employee,trialstartdate,assignment", new QFilter[]{qFilter});
        }
        if (processObjects.length == 0) {
            return new HashMap<>();
        }
        // Same merge as queryByEmployeeIds, but keyed by assignment.id, so each assignment maps to
        // one record; an unmatched id list gives an empty map.
        return Arrays.stream(processObjects).collect(Collectors.toMap(dy -> dy.getLong("assignment.id"),
                Function.identity(),
                (v1, v2) -> {
                    //重复数据，按试用期开始日期比较取其中一条，日期为空的让位
                    Date v1Date = v1.getDate("trialstartdate");
                    Date v2Date = v2.getDate("trialstartdate");
                    if (v1Date == null) {
                        return v2;
                    }
                    if (v2Date == null) {
                        return v1;
                    }
                    return HRDateTimeUtils.dayAfter(v1Date, v2Date) ? v1 : v2;
                }));
    }
}
