package kd.hr.hdm.common.transfer.enums;

/**
 * 跨单校验场景: the stage a personnel-change cross check runs at. SUBMIT_SAVE and EFFECT are the ones the person-change
 * service's javadoc names, CROSS_CONFIRM the one the confirm dialog passes; callers use the constants alone.
 */
public enum TransferCrossVerifyEnum {

    CROSS_VERIFY_KEY_SUBMIT_SAVE,
    CROSS_VERIFY_KEY_EFFECT,
    CROSS_CONFIRM
}
