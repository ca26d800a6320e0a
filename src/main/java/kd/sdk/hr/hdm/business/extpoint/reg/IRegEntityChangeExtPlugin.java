package kd.sdk.hr.hdm.business.extpoint.reg;

import kd.sdk.hr.hdm.business.args.reg.RegEntityChangeEventArgs;

/**
 * 登记单实体变更判断扩展: an extension may overwrite the change flags computed for a bill before the
 * change types are written.
 */
public interface IRegEntityChangeExtPlugin {

    void onEvaluateEntityChange(RegEntityChangeEventArgs args);
}
