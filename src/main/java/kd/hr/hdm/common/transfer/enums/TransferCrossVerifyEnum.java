package kd.hr.hdm.common.transfer.enums;

/**
 * 调动交叉校验节点 (the stage at which a transfer bill is cross-checked against other personnel-change
 * data). Only the confirm-arrival stage is used in code; the javadoc of ITransferPersonChangeService
 * also names a submit/save and an effect stage, which no code passes.
 */
public enum TransferCrossVerifyEnum {

    CROSS_CONFIRM
}
