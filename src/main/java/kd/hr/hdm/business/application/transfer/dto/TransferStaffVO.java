/*
 * Captures, in one constructor call, the ids that describe an employee's placement before and
 * after a transfer, read from a transfer bill DynamicObject by property path. Paths starting with
 * ba_ fill the new-side fields, and paths starting with bb_ fill the original-side fields whose
 * names start with b. The staffing helper builds one of these per request and copies its values
 * into query and usage parameters. A static method also derives a lookup key from the bill's
 * original assignment record.
 */
package kd.hr.hdm.business.application.transfer.dto;

import java.util.Date;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;

public class TransferStaffVO {

    private static final Log LOG = LogFactory.getLog(TransferStaffVO.class);

    /**
     * Id of the transfer bill itself, taken from its id property and passed on as the business
     * bill id.
     */
    private Long bizBillId;

    /**
     * 员工ID
     */
    private Long empId;

    /**
     * 任职记录ID
     */
    private Long empPosOrgRelId;

    /**
     * 行政组织ID
     */
    private Long orgTeamId;

    /**
     * 职位ID
     */
    private Long positionId;

    /**
     * 职务ID
     */
    private Long jobId;

    /**
     * 职级ID
     */
    private Long jobLevelId;

    /**
     * 用工关系类型ID
     */
    private Long laborRelTypeId;

    /**
     * 生效日期
     */
    private Date effDate;

    /**
     * 原任职记录ID
     */
    private Long bEmpPosOrgRelId;

    /**
     * 原职务ID
     */
    private Long bJobId;

    /**
     * 原职位ID
     */
    private Long bPositionId;

    /**
     * 原行政组织ID
     */
    private Long bOrgTeamId;

    /**
     * 原职级ID
     */
    private Long bJobLevelId;

    /**
     * 原用工关系类型ID
     */
    private Long bLaborRelTypeId;

    /**
     * All values are read once here, so an existing instance does not see later edits to the bill.
     */
    public TransferStaffVO(DynamicObject transferBill) {
        this.empId = transferBill.getLong("bb_em_tid.id");
        this.empPosOrgRelId = transferBill.getLong("ba_po_tid.id");
        // The new organisation is resolved through TransferStaffService from the
        // ba_po_adminorg.boid path. The original organisation below is read directly instead.
        this.orgTeamId = TransferStaffService.getInstance().getRealOrgTeamId("ba_po_adminorg.boid", transferBill);
        this.positionId = Optional.of(transferBill.getLong("ba_po_position.boid")).orElseGet(() -> 0L);
        this.jobId = Optional.of(transferBill.getLong("ba_po_job.id")).orElseGet(() -> 0L);
        // Job level is fixed at 0 on both sides and is never read from the bill.
        this.jobLevelId = 0L;

        long laborRelTypeId = transferBill.getLong("ba_e_laborreltype.id");
        // When the new side holds 0, this falls back to the original side's labor relation type.
        // For example, new 0 and original 7 gives 7, while new 3 gives 3.
        this.laborRelTypeId = (laborRelTypeId == 0L ? transferBill.getLong("bb_e_laborreltype.id") : laborRelTypeId);
        this.effDate = transferBill.getDate("b_effectivedate");
        this.bizBillId = transferBill.getLong("id");
        /**
         * 原侧ID
         */
        this.bEmpPosOrgRelId = transferBill.getLong("bb_po_tid.id");
        this.bJobId = Optional.of(transferBill.getLong("bb_po_job.id")).orElseGet(() -> 0L);
        this.bJobLevelId = 0L;
        this.bLaborRelTypeId = transferBill.getLong("bb_e_laborreltype.id");
        this.bPositionId = Optional.of(transferBill.getLong("bb_po_position.boid")).orElseGet(() -> 0L);
        this.bOrgTeamId = Optional.of(transferBill.getLong("bb_po_adminorg.boid")).orElseGet(() -> 0L);
    }

    public Long getEmpId() {
        return empId;
    }

    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }


    /**
     * Returns the same field as getbEmpPosOrgRelId; the query builder uses this name.
     */
    public Long getBEmpPosOrgRelId() {
        return bEmpPosOrgRelId;
    }

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public Long getJobLevelId() {
        return jobLevelId;
    }

    public Long getLaborRelTypeId() {
        return laborRelTypeId;
    }

    public Date getEffDate() {
        return effDate;
    }

    public Long getBizBillId() {
        return bizBillId;
    }


    public Long getbEmpPosOrgRelId() {
        return bEmpPosOrgRelId;
    }

    public Long getbJobId() {
        return bJobId;
    }

    public Long getbPositionId() {
        return bPositionId;
    }

    public Long getbOrgTeamId() {
        return bOrgTeamId;
    }

    public Long getbJobLevelId() {
        return bJobLevelId;
    }

    public Long getbLaborRelTypeId() {
        return bLaborRelTypeId;
    }

    public static String getQueryStaffKey(DynamicObject transferBill) {
        // Logs the original assignment id as text before the key is built.
        LOG.info("TransferStaffVO###getQueryStaffKey###KEY_BB_PO_TID_ID:{}", transferBill.getString("bb_po_tid.id"));
        DynamicObject dy = transferBill.getDynamicObject("bb_po_tid");
        // Prefixes the id with D, so id 123 gives D123. When bb_po_tid is unset the key is D0.
        return String.format("D%s", dy == null ? 0L : dy.getLong("id"));
    }

}
