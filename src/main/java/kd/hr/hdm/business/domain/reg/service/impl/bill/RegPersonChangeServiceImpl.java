/*
 * Puts every registration bill that has come due into effect, as the scheduled task its comments
 * describe. executeRegEffect selects hdm_regbasebill records whose registration effective date is
 * at or before now and whose status is pending-to-be-valid. It then runs the effect operation on
 * all of them in one call, with rights and data-permission checks bypassed.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import java.util.Calendar;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IRegPersonChangeService;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * @Description 人员异动Impl
 */
public class RegPersonChangeServiceImpl implements IRegPersonChangeService {

    private static final Log LOGGER = LogFactory.getLog(RegPersonChangeServiceImpl.class);

    @Override
    public void executeRegEffect() {
        // 初始化定时任务参数:当前日期,待生效状态。
        Calendar now = Calendar.getInstance();
        // The cutoff includes the current moment, so any bill dated now or earlier is picked up.
        QFilter effectDateFilter = new QFilter("b_effectivedate", "<=", now.getTime());
        QFilter regStatusFilter = new QFilter("regstatus", "=", RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode());
        QFilter[] qFilters = new QFilter[]{effectDateFilter, regStatusFilter};
        // 登记生效日期 <= 当前日期,且登记业务状态为待生效的
        DynamicObject[] regBills = RepositoryUtils.queryDynamicObjects("hdm_regbasebill", null, qFilters);
        // 设置生效免权限以及跳过权限校验, 生效登记单
        OperateOption operateOption = OperateOption.create();
        // Both option variables are set to the string "true", so the operation runs without
        // checking operation rights or data permission.
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        // The operation result is only logged, not inspected, so bills that fail to take effect
        // show up only in the log.
        OperationResult operationResult = OperationServiceHelper.executeOperate("effect", "hdm_regbasebill",
                regBills, operateOption);
        // 日志记录
        LOGGER.info("RegPersonChangeServiceImpl.executeRegEffect.result ={}", operationResult);
    }
}
