/*
 * Reacts to a rollback of personnel change records by cancelling the related regularization bills
 * for the affected employees. handleEvent turns the event's business keys into change-record ids
 * and resolves them to employee ids. It then loads every regularization bill for those employees
 * that is neither rejected nor abandoned. If none is found, it resets each employee's
 * regularization status through the quit service. Otherwise only bills in status "A" go through
 * the "discard" operation.
 */
package kd.hr.hdm.business.application.event;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hdm.business.application.reg.service.IRegBillServiceForQuit;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgUtils;

/**
 * 人员异动记录回退触发
 * 异动记录，回退，触发转正单状态回退操作,
 * 将暂存中的转正单作废
 */
public class RegChgRecordRollbackPlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(RegChgRecordRollbackPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            String source = kdBizEvent.getSource();
            LOG.info("start RegChgRecordRollbackPlugin source|{}", source);
            // The cast assumes the event is always an EntityEvent. Any other type throws
            // ClassCastException, which the catch logs and rethrows.
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;

            // An empty key list returns before any lookup, so no employee or bill query runs.
            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("RegChgRecordRollbackPlugin businesskeys is empty, nothing to process.");
                return null;
            }

            // Business keys arrive as strings holding change-record ids. A non-numeric key throws
            // NumberFormatException, which is logged and rethrown.
            List<Long> chgRecordIds = entityEvent.getBusinesskeys()
                    .stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());

            List<Long> empIdList = ChgUtils.getEmpListByChgRecordId(chgRecordIds);

            //根据人员获取转正单
            DynamicObject[] regBillDys = queryBillObjByEmpId(empIdList);
            // The per-employee no-bill update runs only when none of the employees has a live
            // bill. If at least one bill is found, the else path handles only those bills.
            if (regBillDys == null || regBillDys.length == 0) {
                for (Long employeeId : empIdList) {
                    IRegBillServiceForQuit.getInstance().updateRegStatusWhenNoBill(employeeId);
                }
                return null;
            }
            updateRegStatusWhenHaveBill(regBillDys);
        } catch (Exception e) {
            LOG.error("RegChgRecordRollbackPlugin Error processing KDBizEvent: {}", e.getMessage(), e);
            throw e;
        }
        return null;
    }

    /**
     * Bills in any status other than "A" are left untouched. If none match, an empty array is
     * still passed to the discard operation.
     */
    private void updateRegStatusWhenHaveBill(DynamicObject[] regBill) {
        //只需要处理暂存中的单据
        DynamicObject[] saveBills = Arrays.stream(regBill)
                .filter(dy -> RegBillStatusEnum.TEMPSTORAGE.getCode().equals(dy.getString("billstatus")))
                .collect(Collectors.toList())
                .toArray(new DynamicObject[0]);
        OperateOption operateOption = OperateOption.create();
        // The OperationResult is only logged, so a discard that fails does not raise an error out
        // of handleEvent.
        OperationResult operationResult = OperationServiceHelper.executeOperate("discard",
                "hdm_regbasebill", saveBills, operateOption);
        LOG.info("updateRegStatusWhenHaveBill.invoke.donothing_rpc={}", operationResult);
    }

    //根据人员获取实体
    private DynamicObject[] queryBillObjByEmpId(List<Long> empList) {
        // The employee id sits in bb_em_tid. Rejected and abandoned bills are excluded, so a bill
        // that is already closed never counts as "having a bill".
        QFilter filter = new QFilter("bb_em_tid", "in", empList)
                .and("billstatus", "not in", Stream.of(
                        RegBillStatusEnum.APPROVEREJECTED.getCode(),
                        RegBillStatusEnum.ABANDONED.getCode())
                .collect(Collectors.toList()));
        return RegBaseBillRepository.getInstance().loadDynamicObjectArray(filter.toArray());
    }

}
