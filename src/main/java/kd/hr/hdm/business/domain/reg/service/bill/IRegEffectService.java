/*
 * Declares the effect-time steps for registration bills. Parameter objects are filled per bill
 * (batch, single, agree and postpone variants). Entity changes are detected before the operation.
 * Position and job data are then synced inside the transaction. syncPositionJobInfo takes the
 * RegEntityChangeResult from beforeDetectEntityChanges, so detection must run first.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.bill.RegEffectServiceImpl;
import kd.hr.hdm.common.reg.model.RegEntityChangeResult;

public interface IRegEffectService {
    /**
     * 获取实例
     *
     */
    static IRegEffectService getInstance() {
        return (IRegEffectService) InstanceGenUtil.getSingletonInstance(RegEffectServiceImpl.class);
    }
    
    /**
     * 批量填充参数信息
     *
     */
    void assembleHpfsParam(DynamicObject[] objs);

    /**
     * 填充参数信息
     */
    void assembleHpfsParam(DynamicObject item, DynamicObject assemblyParamObj);

    /**
     * Same bill-plus-target shape as the two-argument assembleHpfsParam; the target object is
     * filled in place.
     */
    void assembleAgreeHpfsParam(DynamicObject item, DynamicObject syncParamObj);

    void assemblePostphoneHpfsParam(DynamicObject item, DynamicObject syncParamObj);

    /**
     * 识别变更实体，标记是否变更还是新增、失败的原因
     *
     */
    RegEntityChangeResult beforeDetectEntityChanges(BeforeOperationArgs args);

    /**
     * 事务生效后，同步任职经历的岗位，任职经历的岗位职务，任职经历的其他兼职岗位
     *
     */
    void syncPositionJobInfo(BeginOperationTransactionArgs args, RegEntityChangeResult changeResult);
}
