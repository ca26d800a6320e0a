package kd.sdk.hr.hdm.business.extpoint.reg;

import kd.sdk.hr.hdm.business.args.reg.ProbationMessageAfterBuildMessageInfoEventArgs;

/**
 * 试用期消息扩展: an extension may change the probation notice after it is built and before it is sent.
 */
public interface IProbationMessageExtPlugin {

    void afterBuildMessageInfo(ProbationMessageAfterBuildMessageInfoEventArgs args);
}
