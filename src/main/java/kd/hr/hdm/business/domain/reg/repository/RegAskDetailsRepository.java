/*
 * Repository for hdm_regaskdetails, the countersign detail rows, with id lookups, a two-level
 * grouping of newest primary-assignment rows by assignment and ask person, and a completed/total
 * progress string built from that grouping. Each query loads full objects when no fields are given
 * and otherwise queries only the comma-joined field list. getAskCompProgress relies on
 * queryByAssignmentIds and requests exactly the fields it then reads.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * DESCRIPTION:会签明细单
 */
public class RegAskDetailsRepository extends HRBaseServiceHelper {

    /**
     * Instantiates a new repository.
     *
     * @param entityName the entity name
     */
    public RegAskDetailsRepository(String entityName) {
        super(entityName);
    }

    private static final RegAskDetailsRepository REPOSITORY = new RegAskDetailsRepository(
            "hdm_regaskdetails");

    public static RegAskDetailsRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 根据id查询
     *
     * @param id               id
     * @param selectProperties 查询字段
     * @return row
     */
    public DynamicObject queryById(Long id, String[] selectProperties) {
        QFilter[] filters = {new QFilter("id", QCP.in, id)};
        // Without fields the full object is loaded; otherwise queryOne returns just the listed
        // columns.
        if (selectProperties == null || selectProperties.length == 0) {
            return REPOSITORY.loadDynamicObject(filters);
        }
        return REPOSITORY.queryOne(String.join(",", selectProperties), filters);
    }

    /**
     * 通过id查询
     *
     * @param selectProperties 查询字段
     * @param ids              id集合
     * @return 数据集合
     */
    public Map<Long, DynamicObject> queryByIds(List<Long> ids, String[] selectProperties) {
        QFilter[] filters = {new QFilter("id", QCP.in, ids)};

        DynamicObject[] regAskDetails;

        if (selectProperties == null || selectProperties.length == 0) {
            regAskDetails = REPOSITORY.loadDynamicObjectArray(filters);
        } else {
            regAskDetails = REPOSITORY.query(String.join(",", selectProperties), filters);
        }

        if (regAskDetails.length == 0) {
            return new HashMap<>();
        }

        // Keyed by id with the later row kept when ids repeat, so duplicates do not make toMap
        // throw.
        return Arrays.stream(regAskDetails)
                .collect(
                        Collectors.toMap(examResult -> examResult.getLong("id"),
                                examResult -> examResult, (v1, v2) -> v2));
    }

    /**
     * 通过任职id批量查询
     *
     * @param assignmentIds    任职id集合
     * @param selectProperties 查询字段
     */

    public Map<Long, Map<Long, List<DynamicObject>>> queryByAssignmentIds(List<Long> assignmentIds,
                                                                          String[] selectProperties) {
        // Rows are restricted only by assignment, primary flag and newest flag; status is not
        // filtered, so every newest row is returned whatever its state.
        QFilter filter = new QFilter("assignment", QCP.in, assignmentIds);
        //主任职
        filter.and("assignment.isprimary", QCP.equals, "1");
        //最新
        filter.and("isnewest", QCP.equals, "1");

        DynamicObject[] regExamDetailArray;

        if (selectProperties == null || selectProperties.length == 0) {
            regExamDetailArray = REPOSITORY.loadDynamicObjectArray(new QFilter[]{filter});
        } else {

            regExamDetailArray = REPOSITORY.query(String.join(",", selectProperties),
                    new QFilter[]{filter});
        }

        if (regExamDetailArray.length == 0) {
            return new HashMap<>();
        }

        // Groups first by assignment.id; the inner step below then groups each assignment's rows
        // by askperson.id, giving assignment to ask person to rows.
        Map<Long, List<DynamicObject>> regExamDetailsMap = Arrays.stream(regExamDetailArray).collect(
                Collectors.groupingBy(dy -> dy.getLong("assignment.id")));

        Map<Long, Map<Long, List<DynamicObject>>> resultMap = new HashMap<>(regExamDetailsMap.size());
        regExamDetailsMap.forEach((assignmentId, regExamDetails) ->
                resultMap.put(assignmentId, regExamDetails.stream().collect(Collectors.groupingBy(dy -> dy.getLong("askperson.id"))))
        );

        return resultMap;
    }

    /**
     * 批量获取会签完成进度，XXX/YYY 已完成/总数
     *
     * @param assignmentIds 任职id集合
     * @return Map<任职id ,   XXX/YYY>
     */
    public Map<Long, String> getAskCompProgress(List<Long> assignmentIds) {
        // Requests assignment, status and askperson.id, which are exactly the fields the grouping
        // and counting below read.
        Map<Long, Map<Long, List<DynamicObject>>> regAskDetailsMap = this.queryByAssignmentIds(assignmentIds,
                new String[]{"assignment", "status", "askperson.id"});

        // No matching rows gives an empty map, so an assignment without details gets no entry at
        // all rather than 0/0.
        if (regAskDetailsMap.isEmpty()) {
            return new HashMap<>();
        }

        Map<Long, String> askCompProgressMap = new HashMap<>(regAskDetailsMap.size());

        regAskDetailsMap.forEach((assignmentId, askDetailsMap) -> {
            // The completed side counts distinct ask persons while total counts rows; one person
            // with two rows, one of them completed, gives "1/2".
            Set<Long> askCompPersonIdSet = new HashSet<>();
            // AtomicInteger acts as a counter the lambda can update, since a captured local int
            // cannot be reassigned inside it.
            AtomicInteger total = new AtomicInteger();
            askDetailsMap.forEach((askPersonId, askDetails) -> {
                // Only rows whose status equals 1030 add their ask person to the completed set.
                askDetails.stream().filter(dy -> HRStringUtils.equals(dy.getString("status"),
                        "1030")).forEach(dy -> askCompPersonIdSet.add(dy.getLong("askperson.id")));

                total.set(total.get() + askDetails.size());
            });

            // Example: three rows for three different persons, two with status 1030, give "2/3"
            // under that assignment id.
            askCompProgressMap.put(assignmentId, String.format("%s/%s", askCompPersonIdSet.size(), total.get()));
        });
        return askCompProgressMap;
    }

    /**
     * Unlike queryByAssignmentIds, this neither requires a primary assignment nor groups rows; it
     * returns the newest rows in status 1020 as a flat array, with full objects when no fields are
     * given.
     */
    public DynamicObject[] queryNewestExamIngByAssignmentIds(List<Long> assignmentIds,
                                                                            String[] selectProperties) {
        QFilter filter = new QFilter("assignment", QCP.in, assignmentIds);

        filter.and("status", QCP.equals, "1020");
        filter.and("isnewest", QCP.equals, "1");

        if (selectProperties == null || selectProperties.length == 0) {
            return REPOSITORY.loadDynamicObjectArray(new QFilter[]{filter});
        } else {
            return REPOSITORY.query(String.join(",", selectProperties),
                    new QFilter[]{filter});
        }
    }

}
