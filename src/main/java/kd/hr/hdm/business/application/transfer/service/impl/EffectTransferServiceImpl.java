/*
 * Puts transfer bills into effect in batch and supplies the must-fill check used before effecting.
 * executeEffectTransfer queries the ids of bills whose effective date has arrived, whose transfer
 * status is "4" and whose affrecord is set. It then runs the "effect" operation of
 * hdm_transferbasebill on each id separately, with options that mark the run as automatic and skip
 * permission checks. validateMustInputFields returns a predicate over a DataDiv that writes an
 * error into its validator context and yields false when required target fields are empty. The
 * other two overloads do nothing beyond logging.
 */
package kd.hr.hdm.business.application.transfer.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.IEffectTransferService;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;

public class EffectTransferServiceImpl implements IEffectTransferService {


    /**
     * LOG
     */
    private static final Log LOG = LogFactory.getLog(EffectTransferServiceImpl.class);


    /**
     * 生效流转单
     * 批量异动生效
     */
    @Override
    public void executeEffectTransfer() {
        try {
            //获取所有异动生效日<=当前日期、异动状态已办理且异动ID存在的流转单，只查询ID字段
            QFilter effectDateFilter = new QFilter("b_effectivedate", "<=", HRDateTimeUtils.getNowDate());
            QFilter transferStatusFilter = new QFilter("transferstatus", "=", "4");//已办理
            // A zero affrecord means no record id, so such bills are left out.
            QFilter chgRecordIdFilter = new QFilter("affrecord", "!=", 0L);
            QFilter[] qFilters = {effectDateFilter, transferStatusFilter, chgRecordIdFilter
            };

            DynamicObject[] transBills = TransferBillRepository.getInstance().query("id", qFilters);
            LOG.info("effect transfer bills counts:{}", transBills.length);
            // Nothing is due, so the method returns without invoking any operation.
            if (0 == transBills.length) {
                LOG.info("transfer bills is empty");
                return;
            }

            //获取所有需要批量生效的流转单id
            Set<Long> billIds = Arrays.stream(transBills).map(bill -> bill.getLong("id")).collect(Collectors.toSet());
            LOG.info("invoke effect operation billIds:{}", billIds);
            //批量生效
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("autoEffect", "true");//自动生效
            operateOption.setVariableValue("ishasright", "true");//不检查权限
            operateOption.setVariableValue("skipCheckDataPermission", "true");
            // Each bill gets its own call, so bills effected before a failing one stay effected.
            // The KDException thrown on failure ends the loop, and the remaining bills are not
            // processed.
            billIds.forEach(billId -> {
                try {
                    //逐条调用生效操作
                    OperationServiceUtil.localInvokeOperation(new Long[]{billId}, "hdm_transferbasebill", "effect",
                            operateOption);
                } catch (Exception e) {
                    LOG.error("invoke effect operation error", e);
                    throw new KDException(e, BosErrorCode.systemError);
                }

            });

        } catch (Exception e) {
            // Also catches the per-bill KDException from the loop and wraps it again, so callers
            // may get a KDException whose cause is itself a KDException.
            LOG.error("executeEffectTransfer error", e);
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    @Deprecated
    @Override
    public void executeEffectTransfer(Long id) {
        // Only logs the id; no bill is effected here.
        LOG.info("EffectTransferServiceImpl.excuteEffectTransfer start, id:{}", id);
        LOG.info("EffectTransferServiceImpl.excuteEffectTransfer end");
    }


    /**
     * Empty body, so the passed bill is left untouched.
     */
    @Deprecated
    @Override
    public void effectTransfer(DynamicObject transBill) {
    }

    /**
     * 校验生效需要填写必填字段
     */
    @Override
    public Predicate<DataDiv> validateMustInputFields() {
        return dataDiv -> {
            DynamicObject data = dataDiv.getDynamicObject();
            List<String> fieldsNameList = new ArrayList<>(4);
            DynamicObject aRealityCompanyDy = data.getDynamicObject("arealitycompany");
            DynamicObject baPoAdminOrgDy = data.getDynamicObject("ba_po_adminorg");
            DynamicObject baPoPositionDy = data.getDynamicObject("ba_po_position");
            DynamicObject baPoJobDy = data.getDynamicObject("ba_po_job");
            if (Objects.isNull(aRealityCompanyDy)) {
                String fieldsName = ResManager.loadKDString("“实际调入公司”", "EffectTransferServiceImpl_1", "hr-hdm-business");
                fieldsNameList.add(fieldsName);
            }
            if (Objects.isNull(baPoAdminOrgDy)) {
                String fieldsName = ResManager.loadKDString("“实际调入部门”", "EffectTransferServiceImpl_2", "hr-hdm-business");
                fieldsNameList.add(fieldsName);
            }
            // Either a position or a job is enough. Only when both are null are both names added,
            // so the list can hold up to four names.
            if (Objects.isNull(baPoPositionDy) && Objects.isNull(baPoJobDy)) {
                String fieldsName = ResManager.loadKDString("“实际调入岗位”", "EffectTransferServiceImpl_5", "hr-hdm-business");
                fieldsNameList.add(fieldsName);
                String jobFieldName = ResManager.loadKDString("“实际调入任职职位”", "EffectTransferServiceImpl_6", "hr-hdm-business");
                fieldsNameList.add(jobFieldName);
            }
            // The collected names go only to the log; the user sees the generic message below.
            // Example: company set, department null, position and job both null gives three logged
            // names and a false result.
            if (!CollectionUtils.isEmpty(fieldsNameList)) {
                LOG.warn("EffectTransferServiceImpl.validateMustInputFields error msg:{}", fieldsNameList);
                String errMsg = ResManager.loadKDString("请前往“更多>信息变更”补充信息。", "EffectTransferServiceImpl_7", "hr-hdm-business");
                dataDiv.getValidatorContext().setResult("EffectTransferServiceImpl_7", errMsg);
                return false;
            }
            return true;
        };
    }
}
