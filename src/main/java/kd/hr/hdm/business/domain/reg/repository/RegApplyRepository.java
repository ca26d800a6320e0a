/*
 * Repository for hdm_regbasebill that loads bills by id into an id-keyed map and finds the
 * in-progress bill of an assignment. Both methods run their queries through the static REPOSITORY
 * instance, whatever object they are called on.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * 录用申请单
 */
public class RegApplyRepository extends HRBaseServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(RegApplyRepository.class);

    /**
     * Instantiates a new repository.
     *
     * @param entityName the entity name
     */
    public RegApplyRepository(String entityName) {
        super(entityName);
    }

    private static final RegApplyRepository REPOSITORY = new RegApplyRepository("hdm_regbasebill");

    public static RegApplyRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 通过id查询
     *
     * @param selectProperties 查询字段
     * @param ids              id集合
     * @return 数据集合
     */
    public Map<Long, DynamicObject> queryByIds(String[] selectProperties, List<Long> ids) {
        QFilter[] filters = {new QFilter("id", QCP.in, ids)};

        DynamicObject[] regBills;

        // A null or empty field array loads full objects; otherwise only the joined fields are
        // queried, e.g. {"id","regstatus"} becomes "id,regstatus".
        if (selectProperties == null || selectProperties.length == 0) {
            regBills = REPOSITORY.loadDynamicObjectArray(filters);
        } else {
            regBills = REPOSITORY.query(String.join(",", selectProperties), filters);
        }

        if (regBills.length == 0) {
            return new HashMap<>();
        }

        // Keys rows by id; if two rows share an id the merge function keeps the later one, so
        // toMap does not throw on duplicates.
        return Arrays.stream(regBills)
                .collect(
                        Collectors.toMap(regBill -> regBill.getLong("id"),
                                regBill -> regBill, (v1, v2) -> v2));
    }

    /**
     * 查询处理中录用申请单
     *
     * @param assignmentId assignmentId
     * @return row
     */
    public DynamicObject queryProcessingBillByAssignmentId(Long assignmentId) {
        QFilter assignmentFilter = new QFilter("bb_a_tid", QCP.equals, assignmentId);

        // Only bills in status 1010, 1020 or 1030 count as processing, and both filters must hold
        // together.
        QFilter regStatusFilter = new QFilter("regstatus", QCP.in, Stream.of(
                RegBusinessStatusEnum.WAIT_REG.getCode(),
                RegBusinessStatusEnum.REGING.getCode(),
                RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode()
        ).collect(Collectors.toList()));

        // Loads a single matching row carrying only id, mid and regbilltype.
        return REPOSITORY.loadOne("id,mid,regbilltype", new QFilter[]{assignmentFilter, regStatusFilter});
    }


}
