package kd.sdk.hr.hdm.business.extpoint.transfer;

import kd.sdk.hr.hdm.business.args.transfer.StaffTransferAfterBuildStaffUseParamEventArgs;
import kd.sdk.hr.hdm.business.args.transfer.StaffTransferOnJudgeOccupyStaffOrNotEventArgs;

/**
 * 调动编制扩展点: lets an extension keep bills out of staffing occupation and rewrite the built
 * occupation parameters. Both hooks do nothing unless an extension overrides them.
 */
public interface IStaffTransferExtPlugin {

    /**
     * 判断是否发起占编: put false for a bill id in the args' result to keep that bill out.
     */
    default void onJudgeOccupyStaffOrNot(StaffTransferOnJudgeOccupyStaffOrNotEventArgs args) {
    }

    /**
     * 占编参数构建之后: the args hold the parameter that will be sent.
     */
    default void afterBuildStaffUseParam(StaffTransferAfterBuildStaffUseParamEventArgs args) {
    }
}
