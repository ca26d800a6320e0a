package kd.hr.hdm.common.transfer.enums;

/**
 * 编制查询场景: its name() is the condition of a staffing query; UPDATE marks the query as an update.
 */
public enum TransferStaffEnum {

    NEW,
    UPDATE
}
